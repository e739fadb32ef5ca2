/*
 * The store behind the Google Play Billing stand-in (see BillingClient), kept in memory: the
 * products that a test or the example lists, every purchase it sold, which are still owned, and
 * which were consumed. It sells only after a test's own call sets nextPurchaseResult to OK; the
 * verification server stand-in asks it what was really sold.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn {
    static final Map<String, ProductDetails> PRODUCTS = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> SOLD = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    /** What the next launched purchase flow answers; reset to USER_CANCELED after each launch. */
    public static int nextPurchaseResult = BillingClient.BillingResponseCode.USER_CANCELED;
    private static int orders;

    public static void addProduct(String productId, String productType, long priceMicros, String currencyCode) {
        PRODUCTS.put(productId, new ProductDetails(productId, productType, priceMicros, currencyCode));
    }

    /** Empties the store: no products, nothing sold, the next purchase unpaid. */
    public static void reset() {
        PRODUCTS.clear();
        SOLD.clear();
        OWNED.clear();
        nextPurchaseResult = BillingClient.BillingResponseCode.USER_CANCELED;
    }

    /** The purchase sold under this token, or null when the store never sold it. */
    public static Purchase sold(String token) {
        return SOLD.get(token);
    }

    public static boolean consumed(String token) {
        return SOLD.containsKey(token) && !OWNED.containsKey(token);
    }

    static Purchase sell(String packageName, ProductDetails details) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + (++orders))
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(details.getProductId()))
                    .put("productType", details.getProductType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString());
            Purchase purchase = new Purchase(json.toString(), "");
            SOLD.put(purchase.getPurchaseToken(), purchase);
            OWNED.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean ownedProduct(String productId) {
        for (Purchase purchase : OWNED.values()) {
            if (purchase.getProducts().contains(productId)) return true;
        }
        return false;
    }

    static boolean consume(String token) {
        return OWNED.remove(token) != null;
    }

    static List<Purchase> owned(String productType) {
        return ofType(OWNED, productType);
    }

    static List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ofType(SOLD, productType)) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        return records;
    }

    private static List<Purchase> ofType(Map<String, Purchase> purchases, String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (productType.equals(purchase.productType())) found.add(purchase);
        }
        return found;
    }
}
