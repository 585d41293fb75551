// Stand-in for the Singular SDK: standard event attribute names.
package com.singular.sdk;

public enum Attributes {
    sngAttrContent, sngAttrContentId, sngAttrContentType, sngAttrRegistrationMethod
}
