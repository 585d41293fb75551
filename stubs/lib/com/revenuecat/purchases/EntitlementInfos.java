// Stand-in for RevenueCat EntitlementInfos: empty, or one active "Premium" entitlement when a
// test made the customer premium.
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> all = new HashMap<>();

    EntitlementInfos(boolean premium) {
        if (premium) {
            all.put("Premium", new EntitlementInfo());
        }
    }

    public Map<String, EntitlementInfo> getAll() {
        return all;
    }
}
