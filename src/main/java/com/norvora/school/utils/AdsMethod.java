/*
 * Holds at most one loaded AdMob interstitial in a lazily created shared instance and shows it on
 * request. loadAdmobAd starts a load only when no ad is held. A loaded ad gets revenue reporting
 * to Singular and a full-screen callback that clears the ad, starts the next load and calls the
 * stored close listener. The show methods store their listeners and then show the ad. With no ad
 * held, they start a load and call the close listener at once, so the caller's flow never waits.
 * The loaded ad and the listeners are shared by all callers.
 */
package com.norvora.school.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

public class AdsMethod {
    private InterstitialAd mInterstitialAd = null;
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AdsMethod instance = null;
    /**
     * Set once a failed load has been retried and cleared by a successful load, so each run of
     * failures gets one extra attempt.
     */
    public boolean isReloaded = false;
    /**
     * Both listeners keep the last value stored; showInterstitialAd leaves adShowListenerAdmob as
     * an earlier showInterstitialAds call set it.
     */
    public AdCloseListener adCloseListenerAdmob;
    public AdShowListener adShowListenerAdmob;
    private SharedPrefer sharedPrefer;

    public static AdsMethod getInstance() {
        if (instance == null) {
            instance = new AdsMethod();
        }
        return instance;
    }

    /**
     * Does nothing while an ad is held. The ad unit id is read from preferences on each call.
     */
    public void loadAdmobAd(Activity activity) {
        sharedPrefer = new SharedPrefer(activity);
        if (mInterstitialAd == null) {
            InterstitialAd.load(activity, sharedPrefer.getInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    isReloaded = false;
                    mInterstitialAd = interstitialAd;

                    mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            // Micros become currency units: for example, 2500 micros gives 0.0025.
                            SingularAdData singularAdData = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
                            singularAdData.withAdUnitId(mInterstitialAd.getAdUnitId())
                                    .withNetworkName(mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                            Singular.adRevenue(singularAdData);
                        }
                    });

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Cleared first because loadAdmobAd only loads when no ad is held.
                            mInterstitialAd = null;
                            loadAdmobAd(activity);
                            if (adCloseListenerAdmob != null) {
                                adCloseListenerAdmob.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // As on a dismissal: the next ad is loaded and the caller's flow goes
                            // on without this one.
                            mInterstitialAd = null;
                            Log.d("TAG", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            loadAdmobAd(activity);
                            if (adCloseListenerAdmob != null) {
                                adCloseListenerAdmob.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (adShowListenerAdmob != null) {
                                adShowListenerAdmob.onAdShow();
                            }
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("TAG", "onAdFailedToShowFullScreenContent: " + loadAdError.getMessage() + " Code " + loadAdError.getCode());
                    // A failed load retries once. If the retry also fails, isReloaded stays true
                    // and no further retry happens until a load succeeds.
                    mInterstitialAd = null;
                    if (!isReloaded) {
                        isReloaded = true;
                        loadAdmobAd(activity);
                    }
                }
            });
        }
    }

    /**
     * Returns false on both paths. When the ad shows, the stored listener is called on dismissal
     * or on a failure to show.
     */
    public boolean showInterstitialAd(Activity activity, AdCloseListener adCloseListenerAdmob) {
        if (canShowInterstitialAd()) {
            // The listener is stored before show(); the close or failure event comes through the
            // content callback, which reads this field.
            this.adCloseListenerAdmob = adCloseListenerAdmob;
            mInterstitialAd.show(activity);
        } else {
            // No ad ready: the next load starts and the caller continues at once through the close
            // listener.
            loadAdmobAd(activity);
            if (adCloseListenerAdmob != null) {
                adCloseListenerAdmob.onAdClosed();
            }
        }
        return false;
    }

    /**
     * Like showInterstitialAd, but the show listener is also stored; it fires only when the ad
     * really appears, never on the no-ad path.
     */
    public boolean showInterstitialAds(Activity activity, AdCloseListener adCloseListenerAdmob, AdShowListener adShowListenerAdmob) {
        if (canShowInterstitialAd()) {
            this.adShowListenerAdmob = adShowListenerAdmob;
            this.adCloseListenerAdmob = adCloseListenerAdmob;
            mInterstitialAd.show(activity);
        } else {
            loadAdmobAd(activity);
            if (adCloseListenerAdmob != null) {
                adCloseListenerAdmob.onAdClosed();
            }
        }
        return false;
    }

    private boolean canShowInterstitialAd() {
        return mInterstitialAd != null;
    }


    public interface AdCloseListener {
        void onAdClosed();
    }

    public interface AdCloseListenerAppOpen {
        void onAdClosed(int str);
    }

    public interface AdShowListener {
        void onAdShow();
    }

}
