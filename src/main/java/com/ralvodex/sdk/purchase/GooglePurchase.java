/*
 * Stores one order as package-private fields, so VerifyPurchaseUtil can write the server's answer
 * directly into them. An order comes either from a Play Billing Purchase with optional product
 * details, or from stored JSON through fromJson. The getters only read the fields and compute
 * nothing.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play order as the purchase SDK keeps it: what Play Billing and the product details
 * say, and, once verified, what the verification server answered. Purchase states follow the
 * server: 0 purchased, 1 cancelled, 2 pending.
 */
public class GooglePurchase {
  String productId;
  int purchaseState;
  long purchaseTime;
  String purchaseToken;
  String purchaseType;
  String orderId;
  /**
   * Stays 0 unless the server's answer or stored JSON supplies it; the Purchase constructor never
   * sets it.
   */
  long expiryTimeMillis;
  int subPaymentState;
  long serverTimeMillis;
  long startTimeMillis;
  String priceCurrencyCode;
  String price;
  int consumptionState;
  int state;
  int billingResponse;
  String skuType;
  String packageName;
  /**
   * Wall-clock time at construction. verifyPurchase stores it as the order's time when first
   * inserting the order.
   */
  long localTime;
  String notes;
  /**
   * The price in millionths of the currency unit, as Play Billing reports it; 0 when no one-time
   * offer was known.
   */
  long priceAmountMicros;
  String requestToken;
  long resultTime;
  boolean autoRenewing;
  String mmpCondition;
  String callbackConfig;
  String signature;

  /**
   * Used only by fromJson, which fills every field itself.
   */
  private GooglePurchase() {
  }

  /** details may be null when the product's details are not known. */
  GooglePurchase(Purchase purchase, ProductDetails details, String skuType) {
    // Only the first product id is kept, even for a purchase that covers several products.
    productId = purchase.getProducts().get(0);
    // Only PENDING maps to 2; every other Purchase state, including unspecified, becomes 0
    // (purchased).
    purchaseState = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ? 2 : 0;
    purchaseTime = purchase.getPurchaseTime();
    purchaseToken = purchase.getPurchaseToken();
    purchaseType = skuType;
    // purchaseType and skuType are set to the same value here, but fromJson reads them from
    // separate keys.
    this.skuType = skuType;
    orderId = purchase.getOrderId();
    packageName = purchase.getPackageName();
    autoRenewing = purchase.isAutoRenewing();
    signature = purchase.getSignature();
    localTime = System.currentTimeMillis();
    // Null details, or details without a one-time offer (as with subscriptions), leave the price
    // and currency null and the micros at 0.
    ProductDetails.OneTimePurchaseOfferDetails offer = details == null ? null : details.getOneTimePurchaseOfferDetails();
    if (offer != null) {
      // Scale 6 turns micros into units. For 990000 micros the value is 0.990000, stripping zeros
      // gives 0.99, and the result is "0.99". For 10000000 micros, stripping gives 1E+1, and
      // toPlainString still writes "10".
      price = BigDecimal.valueOf(offer.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
      priceCurrencyCode = offer.getPriceCurrencyCode();
      priceAmountMicros = offer.getPriceAmountMicros();
    }
  }

  /** Reads an order back from the JSON that OrderVerifyDao stores. */
  static GooglePurchase fromJson(String text) throws JSONException {
    // Malformed text throws JSONException here; a missing key does not throw.
    JSONObject json = new JSONObject(text);
    GooglePurchase p = new GooglePurchase();
    // Keys are matched case-sensitively in this capitalised form. Absent string keys become null,
    // absent numbers 0 and an absent boolean false.
    p.productId = json.optString("ProductId", null);
    p.purchaseState = json.optInt("PurchaseState");
    p.purchaseTime = json.optLong("PurchaseTime");
    p.purchaseToken = json.optString("PurchaseToken", null);
    p.purchaseType = json.optString("PurchaseType", null);
    p.orderId = json.optString("OrderId", null);
    p.expiryTimeMillis = json.optLong("ExpiryTimeMillis");
    p.subPaymentState = json.optInt("SubPaymentState");
    p.serverTimeMillis = json.optLong("ServerTimeMillis");
    p.startTimeMillis = json.optLong("StartTimeMillis");
    p.priceCurrencyCode = json.optString("PriceCurrencyCode", null);
    p.price = json.optString("Price", null);
    p.consumptionState = json.optInt("ConsumptionState");
    p.state = json.optInt("State");
    p.billingResponse = json.optInt("BillingResponse");
    p.skuType = json.optString("SkuType", null);
    p.packageName = json.optString("PackageName", null);
    p.localTime = json.optLong("LocalTime");
    p.notes = json.optString("Notes", null);
    p.priceAmountMicros = json.optLong("PriceAmountMicros");
    p.requestToken = json.optString("RequestToken", null);
    p.resultTime = json.optLong("ResultTime");
    p.autoRenewing = json.optBoolean("AutoRenewing");
    p.mmpCondition = json.optString("MmpCondition", null);
    p.callbackConfig = json.optString("CallbackConfig", null);
    p.signature = json.optString("Signature", null);
    return p;
  }

  public String getProductId() {
    return productId;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public String getPurchaseType() {
    return purchaseType;
  }

  public String getOrderId() {
    return orderId;
  }

  public long getExpiryTimeMillis() {
    return expiryTimeMillis;
  }

  public int getSubPaymentState() {
    return subPaymentState;
  }

  public long getServerTimeMillis() {
    return serverTimeMillis;
  }

  public long getStartTimeMillis() {
    return startTimeMillis;
  }

  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }

  public String getPrice() {
    return price;
  }

  public int getConsumptionState() {
    return consumptionState;
  }

  public int getState() {
    return state;
  }

  public int getBillingResponse() {
    return billingResponse;
  }

  public String getSkuType() {
    return skuType;
  }

  public String getPackageName() {
    return packageName;
  }

  public long getLocalTime() {
    return localTime;
  }

  public String getNotes() {
    return notes;
  }

  /**
   * Pairs with getPrice; for example 2990000 here goes with "2.99".
   */
  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }

  public String getRequestToken() {
    return requestToken;
  }

  public long getResultTime() {
    return resultTime;
  }

  public boolean isAutoRenewing() {
    return autoRenewing;
  }

  public String getMmpCondition() {
    return mmpCondition;
  }

  public String getCallbackConfig() {
    return callbackConfig;
  }

  public String getSignature() {
    return signature;
  }
}
