// Stand-in for the Singular SDK: one ad's revenue, as logged by Singular.adRevenue.
package com.singular.sdk;

public class SingularAdData {
    private String text;

    public SingularAdData(String platform, String currency, double revenue) {
        text = platform + " " + revenue + " " + currency;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        text += " unit=" + adUnitId;
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        text += " network=" + networkName;
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
