package com.zenbevio.inapppurchase;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;

/**
 * Static bridge between Unity and the purchase SDK. Initialize must run first, because every other
 * method uses the billing util it builds. Results reach the Unity game object through
 * YifanIAPUnityMessageListener.
 */
public class InAppPurchaseAgent
{
    private static GoogleBillingUtil billingUtil;

    public static void Initialize(Activity activity, String gameObjectName, String[] productIds)
    {
        billingUtil = new GoogleBillingUtil(activity, productIds);
        YifanIAPUnityMessageListener listener = new YifanIAPUnityMessageListener(billingUtil, gameObjectName);
        billingUtil.setOnStartSetupFinishedListener(listener)
                .setOnQueryFinishedListener(listener)
                .setOnPurchaseFinishedListener(listener)
                .setOnConsumeFinishedListener(listener)
                .setOnQueryPurchasesAsyncListener(listener)
                .setOnQueryUnConsumeOrderListener(listener)
                .setOnQueryHistoryQurchaseListener(listener)
                .setOnQuerySubValidListener(listener);
        // Verification is built before billing connects, so no completed purchase can reach it
        // unbuilt.
        listener.CreateVerifyPurchaseUtil(activity);
        billingUtil.startSetup();
    }

    public static void Purchase(String productId)
    {
        billingUtil.purchaseInApp(productId);
    }

    public static void QueryUnConsumeOrders()
    {
        billingUtil.queryUnConsumeOrders();
    }

    public static void QueryPurchaseHistory()
    {
        billingUtil.queryPurchaseHistoryInApp();
    }

    public static void QuerySubValid(String skuId)
    {
        billingUtil.querySubValid(skuId);
    }

    /**
     * The details of the product ids given to Initialize, as queried; null before Initialize.
     */
    public static ProductDetails[] getAllSkuDetails()
    {
        return billingUtil == null ? null : billingUtil.getAllProductDetails();
    }
}
