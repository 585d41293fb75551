// Stand-in for RevenueCat PeriodType: the kind of period an entitlement is in.
package com.revenuecat.purchases;

public enum PeriodType {
    NORMAL, TRIAL
}
