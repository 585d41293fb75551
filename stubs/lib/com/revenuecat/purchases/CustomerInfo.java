// Stand-in for RevenueCat CustomerInfo: no entitlements unless a test made the customer premium.
package com.revenuecat.purchases;

public class CustomerInfo {
    private final String originalAppUserId;
    private final EntitlementInfos entitlements;

    CustomerInfo(String originalAppUserId, boolean premium) {
        this.originalAppUserId = originalAppUserId;
        this.entitlements = new EntitlementInfos(premium);
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    public String getOriginalAppUserId() {
        return originalAppUserId;
    }
}
