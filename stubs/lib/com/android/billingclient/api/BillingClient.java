// Stand-in for Play Billing's BillingClient: the app only declares a field of this type (its
// purchases go through the RevenueCat stand-in), so it has no members.
package com.android.billingclient.api;

public abstract class BillingClient {
}
