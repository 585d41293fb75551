// Stand-in for RevenueCat PurchasesErrorCode: the codes the app reads or is given.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    PurchaseNotAllowedError, ProductAlreadyPurchasedError
}
