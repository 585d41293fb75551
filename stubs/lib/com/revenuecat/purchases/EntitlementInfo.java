// Stand-in for RevenueCat EntitlementInfo: only made for a test's premium customer, so it is an
// active, normal (not trial) entitlement.
package com.revenuecat.purchases;

public class EntitlementInfo {

    public boolean isActive() {
        return true;
    }

    public PeriodType getPeriodType() {
        return PeriodType.NORMAL;
    }
}
