// Stand-in for RevenueCat Price: an amount in micros with its currency code.
package com.revenuecat.purchases.models;

public class Price {
    private final long amountMicros;
    private final String currencyCode;

    Price(long amountMicros, String currencyCode) {
        this.amountMicros = amountMicros;
        this.currencyCode = currencyCode;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
