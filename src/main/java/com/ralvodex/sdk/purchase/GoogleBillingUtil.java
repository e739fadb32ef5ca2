/*
 * Callers set listeners first and then call startSetup. The connection callback queries details
 * for the in-app ids and caches them by id, and only then reports setup success, so purchaseInApp
 * and getAllProductDetails depend on that cache being filled. Purchase outcomes arrive through
 * onPurchasesUpdated, the billing client's purchases listener, which passes each purchased item
 * both to the listener and to VerifyPurchaseUtil's shared instance. The consuming set keeps one
 * token from being consumed twice at once, and each owned, unconsumed, history or subscription
 * query answers on its own listener. Listeners are called without null checks, so each must be set
 * before any call that reaches it.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvodex.sdk.purchase.utils.PurchaseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Wraps Play Billing for one set of in-app product ids: connects, queries their details, buys,
 * consumes and queries purchases, and reports each event to its listener. Completed purchases are
 * handed to VerifyPurchaseUtil, which must be built first.
 */
public class GoogleBillingUtil {
  private static final String TAG = "GoogleBillingUtil";
  /**
   * Every query and purchase here uses the in-app type, except querySubValid.
   */
  private static final String INAPP = BillingClient.ProductType.INAPP;
  private static final int OK = BillingClient.BillingResponseCode.OK;

  public interface OnStartSetupFinishedListener {
    void onSetupSuccess();

    void onSetupFail(int responseCode);

    void onSetupError();
  }

  public interface OnQueryFinishedListener {
    void onQuerySuccess(String skuType, List<GoogleDetails> details);

    void onQueryFail(int responseCode, String skuType, List<GoogleDetails> details);

    void onQueryError();
  }

  public interface OnPurchaseFinishedListener {
    void onPurchaseCompleted(int responseCode, Purchase purchase);

    void onPurchasePending(int responseCode, Purchase purchase);

    void onPurchaseCanceled();

    void onPurchaseFailed(int responseCode);

    void onPurchaseError(String message);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeSuccess(String purchaseToken);

    void onConsumeFail(int responseCode, String purchaseToken);

    void onRepeatConsume(String purchaseToken);
  }

  public interface OnQueryPurchasesAsyncListener {
    void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchases);
  }

  public interface OnQueryUnConsumeOrderListener {
    void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);

    void onQueryUnConsumeFail(int responseCode, String message);
  }

  public interface OnQueryHistoryQurchaseListener {
    void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases);
  }

  public interface OnQuerySubValidListener {
    void onQuerySubValidFinish(GooglePurchase purchase);

    void onQuerySubValidFail(String skuId, int responseCode, String message);
  }

  private final Activity activity;
  private final String[] inAppProductIds;
  private final BillingClient billingClient;
  /**
   * Keyed by product id and filled only when a details query succeeds; before that every lookup
   * yields null.
   */
  private final Map<String, ProductDetails> productDetails = new HashMap<>();
  /**
   * Tokens whose consume request is in flight; each is added before the request and removed in its
   * callback.
   */
  private final Set<String> consuming = new HashSet<>();
  private OnStartSetupFinishedListener setupListener;
  private OnQueryFinishedListener queryListener;
  private OnPurchaseFinishedListener purchaseListener;
  private OnConsumeFinishedListener consumeListener;
  private OnQueryPurchasesAsyncListener queryPurchasesListener;
  private OnQueryUnConsumeOrderListener unConsumeListener;
  private OnQueryHistoryQurchaseListener historyListener;
  private OnQuerySubValidListener subValidListener;

  public GoogleBillingUtil(Activity activity, String[] inAppProductIds) {
    this.activity = activity;
    this.inAppProductIds = inAppProductIds;
    // onPurchasesUpdated receives every purchase result, including those from flows started by
    // purchaseInApp. enablePendingPurchases is what lets PENDING purchases reach
    // onPurchasePending.
    billingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated)
        .enablePendingPurchases().build();
  }

  public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
    setupListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
    queryListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
    purchaseListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
    consumeListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
    queryPurchasesListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
    unConsumeListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
    historyListener = listener;
    return this;
  }

  public GoogleBillingUtil setOnQuerySubValidListener(OnQuerySubValidListener listener) {
    subValidListener = listener;
    return this;
  }

  /** Connects; once connected the products' details are queried, and then setup succeeds. */
  public void startSetup() {
    try {
      billingClient.startConnection(new BillingClientStateListener() {
        public void onBillingSetupFinished(BillingResult result) {
          // A good connection is not yet reported as success; success waits until the details
          // query has filled the cache.
          if (result.getResponseCode() == OK) {
            queryInAppDetails();
          } else {
            setupListener.onSetupFail(result.getResponseCode());
          }
        }

        public void onBillingServiceDisconnected() {
          PurchaseLog.info(TAG, "billing service disconnected");
        }
      });
    } catch (Exception e) {
      // Only an exception thrown by startConnection itself lands here; a refused connection
      // arrives as onSetupFail above.
      PurchaseLog.error(TAG, "startSetup: " + e);
      setupListener.onSetupError();
    }
  }

  private void queryInAppDetails() {
    // One entry per configured id, all of the in-app type; duplicate ids produce duplicate
    // entries.
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String id : inAppProductIds) {
      products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(INAPP).build());
    }
    try {
      billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
          (result, list) -> {
            // The list is wrapped before the response code is checked, so even the fail callback
            // receives whatever details came back.
            List<GoogleDetails> details = new ArrayList<>();
            for (ProductDetails product : list) {
              details.add(new GoogleDetails(product));
            }
            // On failure the cache is left as it was, and both the query listener and the setup
            // listener are told.
            if (result.getResponseCode() != OK) {
              queryListener.onQueryFail(result.getResponseCode(), INAPP, details);
              setupListener.onSetupFail(result.getResponseCode());
              return;
            }
            // An id the store did not return gets no key, so getAllProductDetails gives null at
            // its index.
            for (ProductDetails product : list) {
              productDetails.put(product.getProductId(), product);
            }
            // The query listener hears first; setup success always comes after the cache is
            // filled.
            queryListener.onQuerySuccess(INAPP, details);
            setupListener.onSetupSuccess();
          });
    } catch (Exception e) {
      PurchaseLog.error(TAG, "queryProductDetails: " + e);
      // Only the query listener hears of this exception; the setup listener is not called.
      queryListener.onQueryError();
    }
  }

  public ProductDetails getProductDetails(String productId) {
    return productDetails.get(productId);
  }

  /** The details of the product ids, in their order; null for an id the store does not list. */
  public ProductDetails[] getAllProductDetails() {
    // For example, with ids {"coins_100", "no_ads"} where only coins_100 was returned, the result
    // is [its details, null].
    ProductDetails[] all = new ProductDetails[inAppProductIds.length];
    for (int i = 0; i < all.length; i++) {
      all[i] = productDetails.get(inAppProductIds[i]);
    }
    return all;
  }

  public void purchaseInApp(String productId) {
    try {
      ProductDetails details = productDetails.get(productId);
      // Before setup has finished the cache is empty, so every purchase ends here with an error
      // instead of starting a flow.
      if (details == null) {
        purchaseListener.onPurchaseError("no product details for " + productId);
        return;
      }
      BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
          BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
      // launchBillingFlow only opens the flow, and the purchase outcome comes later through
      // onPurchasesUpdated. A non-OK code here means the flow did not start.
      BillingResult result = billingClient.launchBillingFlow(activity, params);
      if (result.getResponseCode() != OK) {
        purchaseListener.onPurchaseFailed(result.getResponseCode());
      }
    } catch (Exception e) {
      PurchaseLog.error(TAG, "purchaseInApp: " + e);
      // String.valueOf turns a null exception message into "null" rather than passing null on.
      purchaseListener.onPurchaseError(String.valueOf(e.getMessage()));
    }
  }

  private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    int code = result.getResponseCode();
    // OK with a null list does not match here and goes to onPurchaseFailed with code OK. Purchases
    // in any state other than PURCHASED or PENDING are skipped.
    if (code == OK && purchases != null) {
      for (Purchase purchase : purchases) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          // The listener hears before verification starts. The details are looked up by the first
          // product id and may be null if that id was never cached; GooglePurchase accepts null
          // details.
          purchaseListener.onPurchaseCompleted(code, purchase);
          VerifyPurchaseUtil.getInstance().verifyPurchase(purchase,
              productDetails.get(purchase.getProducts().get(0)), INAPP);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
          purchaseListener.onPurchasePending(code, purchase);
        }
      }
    } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
      purchaseListener.onPurchaseCanceled();
    } else {
      purchaseListener.onPurchaseFailed(code);
    }
  }

  /** A token whose consumption is still under way is reported as a repeat, not consumed twice. */
  public void consumeAsync(String purchaseToken) {
    // Set.add returns false when the token is already present, which is what marks a repeat while
    // the first request is still running.
    if (!consuming.add(purchaseToken)) {
      consumeListener.onRepeatConsume(purchaseToken);
      return;
    }
    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
        (result, token) -> {
          // The token is cleared before the listener runs, so the listener may consume it again,
          // for example after a failure.
          consuming.remove(token);
          if (result.getResponseCode() == OK) {
            consumeListener.onConsumeSuccess(token);
          } else {
            consumeListener.onConsumeFail(result.getResponseCode(), token);
          }
        });
  }

  /** Owned in-app purchases, for the listener to consume. */
  public void queryPurchasesInApp() {
    queryOwned(INAPP, (result, purchases) -> {
      // A failed query is only logged, and the listener is not called.
      if (result.getResponseCode() != OK) {
        PurchaseLog.error(TAG, "queryPurchasesInApp: " + result.getDebugMessage());
        return;
      }
      List<Purchase> purchased = new ArrayList<>();
      // PENDING and other states are left out, so the listener receives only purchases it can
      // consume.
      for (Purchase purchase : purchases) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          purchased.add(purchase);
        }
      }
      queryPurchasesListener.onQueryPurchasesAsyncCallback(INAPP, purchased);
    });
  }

  /** Owned in-app purchases not consumed yet, as orders. */
  public void queryUnConsumeOrders() {
    queryOwned(INAPP, (result, purchases) -> {
      if (result.getResponseCode() != OK) {
        unConsumeListener.onQueryUnConsumeFail(result.getResponseCode(), result.getDebugMessage());
        return;
      }
      // Unlike queryPurchasesInApp this keeps every owned purchase, so pending ones come through
      // with GooglePurchase state 2.
      List<GooglePurchase> orders = new ArrayList<>();
      for (Purchase purchase : purchases) {
        orders.add(new GooglePurchase(purchase, productDetails.get(purchase.getProducts().get(0)), INAPP));
      }
      unConsumeListener.onQueryUnConsumeSuccess(result.getResponseCode(), orders);
    });
  }

  public void queryPurchaseHistoryInApp() {
    billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(INAPP).build(),
        (result, records) -> {
          List<Purchase> purchases = new ArrayList<>();
          // A null record list yields an empty list instead of an exception, and the listener is
          // still called with the result code.
          for (int i = 0; records != null && i < records.size(); i++) {
            PurchaseHistoryRecord record = records.get(i);
            try {
              // Each history record is rebuilt as a Purchase from its JSON and signature; a record
              // that cannot be parsed is logged and dropped.
              purchases.add(new Purchase(record.getOriginalJson(), record.getSignature()));
            } catch (JSONException e) {
              PurchaseLog.error(TAG, "history record unreadable: " + e.getMessage());
            }
          }
          // Called whether or not the query succeeded; the code tells the listener which case it
          // is.
          historyListener.onPurchaseHistoryResponse(INAPP, result.getResponseCode(), purchases);
        });
  }

  /** Whether the subscription skuId is owned and paid. */
  public void querySubValid(final String skuId) {
    queryOwned(BillingClient.ProductType.SUBS, (result, purchases) -> {
      if (result.getResponseCode() != OK) {
        subValidListener.onQuerySubValidFail(skuId, result.getResponseCode(), result.getDebugMessage());
        return;
      }
      // The first purchased subscription containing skuId wins; a matching subscription that is
      // only pending does not count.
      for (Purchase purchase : purchases) {
        if (purchase.getProducts().contains(skuId)
            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          // Subscriptions carry no cached details, so the order has no price, currency or micros.
          subValidListener.onQuerySubValidFinish(new GooglePurchase(purchase, null, BillingClient.ProductType.SUBS));
          return;
        }
      }
      // No match is reported as a failure with ITEM_NOT_OWNED even though the query itself
      // succeeded.
      subValidListener.onQuerySubValidFail(skuId, BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
          "no valid subscription " + skuId);
    });
  }

  /**
   * Shared by the in-app owned query, the unconsumed query and the subscription query; only the
   * product type differs.
   */
  private void queryOwned(String productType, PurchasesResponseListener listener) {
    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener);
  }
}
