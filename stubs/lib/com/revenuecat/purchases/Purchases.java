// Stand-in for RevenueCat Purchases: no store here, so it answers unpaid. Offerings list a monthly
// and an annual package, a customer has no active entitlement, and a purchase fails with the
// store's "purchase not allowed" error. Only a test's own call to setTestPremium(true) makes it
// answer with an active "Premium" entitlement and a completed purchase. Callbacks run on the main
// thread.
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.UUID;

public class Purchases {
    private static final String TAG = "Purchases";
    private static final Purchases INSTANCE = new Purchases();
    private static boolean testPremium = false;
    private String appUserId = "$RCAnonymousID:" + UUID.randomUUID();

    public static Purchases getSharedInstance() {
        return INSTANCE;
    }

    /** For tests only: true makes customers premium and purchases go through. */
    public static void setTestPremium(boolean premium) {
        testPremium = premium;
    }

    public void collectDeviceIdentifiers() {
        // Only logs; the RevenueCat SDK collects the device identifiers for attribution.
        Log.i(TAG, "collectDeviceIdentifiers");
    }

    public void logIn(String newAppUserId, LogInCallback callback) {
        appUserId = newAppUserId;
        CustomerInfo info = customerInfo();
        // created is always false here, while RevenueCat answers true for an app user id it has
        // not seen.
        post(() -> callback.onReceived(info, false));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = customerInfo();
        post(() -> callback.onReceived(info));
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        getCustomerInfo(callback);
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        post(() -> callback.onReceived(new Offerings()));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        if (testPremium) {
            StoreTransaction transaction = new StoreTransaction(packageToPurchase.getProduct().getId());
            CustomerInfo info = customerInfo();
            post(() -> callback.onCompleted(transaction, info));
        } else {
            Log.i(TAG, "purchase not allowed: " + packageToPurchase.getProduct().getId());
            post(() -> callback.onError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError,
                    "The device or user is not allowed to make the purchase."), false));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private CustomerInfo customerInfo() {
        return new CustomerInfo(appUserId, testPremium);
    }
}
