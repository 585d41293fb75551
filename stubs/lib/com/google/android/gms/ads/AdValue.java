// Stand-in for Google Mobile Ads: the revenue of a shown ad (none exist here, so none is made).
package com.google.android.gms.ads;

public abstract class AdValue {

    public abstract String getCurrencyCode();

    public abstract long getValueMicros();
}
