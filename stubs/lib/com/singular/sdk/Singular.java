// Stand-in for the Singular SDK: attribution events and revenue go to the Android log.
package com.singular.sdk;

import android.util.Log;

import java.util.Arrays;

public class Singular {
    private static final String TAG = "Singular";
    private static final long SESSION_ID = System.currentTimeMillis();

    /**
     * Only logs the name and arguments; the Singular SDK sends the event on for attribution.
     */
    public static void event(String name, Object... args) {
        Log.i(TAG, name + " " + Arrays.toString(args));
    }

    public static void customRevenue(String eventName, String currency, double amount, Object purchase) {
        Log.i(TAG, eventName + " " + amount + " " + currency);
    }

    public static void adRevenue(SingularAdData adData) {
        Log.i(TAG, "adRevenue " + adData);
    }

    public static void setCustomUserId(String customUserId) {
        Log.i(TAG, "customUserId=" + customUserId);
    }

    public static long getSessionId() {
        return SESSION_ID;
    }
}
