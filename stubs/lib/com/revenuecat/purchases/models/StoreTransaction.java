// Stand-in for RevenueCat StoreTransaction: a completed purchase, only made when a test made the
// customer premium.
package com.revenuecat.purchases.models;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StoreTransaction {
    private final String productId;
    private final long purchaseTime = System.currentTimeMillis();
    private final String purchaseToken = UUID.randomUUID().toString();

    public StoreTransaction(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return "GPA.test-" + purchaseToken.substring(0, 8);
    }

    public List<String> getSkus() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
