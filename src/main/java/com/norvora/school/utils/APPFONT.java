/*
 * Font roles passed to AppUtils when choosing a typeface.
 */
package com.norvora.school.utils;

public enum APPFONT {
    TEXT, TITLE, ARTITLE, ARTEXT, SUBTITLE
}
