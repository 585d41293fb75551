// Stand-in for the Singular SDK: standard event names.
package com.singular.sdk;

public enum Events {
    sngCheckoutInitiated, sngCompleteRegistration, sngContentView, sngLogin, sngShare, sngStartTrial, sngSubscribe
}
