// Stand-in for RevenueCat Offering: a monthly and an annual package.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

/**
 * Never null here; RevenueCat gives null without a monthly package.
 */
public class Offering {
    private final String identifier;
    private final Package monthly = new Package(new StoreProduct(StoreProduct.MONTHLY));
    private final Package annual = new Package(new StoreProduct(StoreProduct.ANNUAL));

    Offering(String identifier) {
        this.identifier = identifier;
    }

    public Package getMonthly() {
        return monthly;
    }

    public Package getAnnual() {
        return annual;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
