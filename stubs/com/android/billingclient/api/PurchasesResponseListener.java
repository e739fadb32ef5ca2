/*
 * Stand-in for Google Play Billing (see BillingClient): the owned purchases query's listener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
