// Stand-in for Google Mobile Ads: which network filled an ad (none fills here, so none is made).
package com.google.android.gms.ads;

public abstract class ResponseInfo {

    public abstract String getMediationAdapterClassName();
}
