// Stand-in for Google Mobile Ads: an ad request; it carries nothing, since no ad is filled.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
