// Stand-in for Google Mobile Ads: revenue callback of a shown ad (never called here).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
