// Stand-in for RevenueCat StoreProduct: the monthly or annual subscription, priced 4.99 and
// 39.99 USD unless a test sets other prices with setTestPrices.
package com.revenuecat.purchases.models;

public class StoreProduct {
    public static final String MONTHLY = "premium_monthly";
    public static final String ANNUAL = "premium_annual";
    private static Price monthlyPrice = new Price(4_990_000L, "USD");
    private static Price annualPrice = new Price(39_990_000L, "USD");
    private final String id;

    public StoreProduct(String id) {
        this.id = id;
    }

    /** For tests only: the prices the store answers from now on. */
    public static void setTestPrices(long monthlyAmountMicros, long annualAmountMicros, String currencyCode) {
        monthlyPrice = new Price(monthlyAmountMicros, currencyCode);
        annualPrice = new Price(annualAmountMicros, currencyCode);
    }

    public String getId() {
        return id;
    }

    public Price getPrice() {
        // Any id but the annual one gets the monthly price; each real store product has its own.
        return ANNUAL.equals(id) ? annualPrice : monthlyPrice;
    }
}
