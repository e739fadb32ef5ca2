/*
 * Stand-in for Google Play Billing (a billing service, not served here). It answers unpaid: a
 * launched purchase flow comes back cancelled with no purchase, unless a test's own call lets the
 * store sell (BillingStandIn). Products, owned purchases, consumption and history are what
 * BillingStandIn keeps. Every listener is called on the main looper, as the real library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection always succeeds and the service never disconnects, unlike the real client, which
 * binds to the Play Store service and can fail or drop. All clients share BillingStandIn's static
 * store.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Builder builder) {
        packageName = builder.context.getPackageName();
        purchasesUpdatedListener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect here, whereas the real builder requires this call and its build throws
         * without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> {
            if (!ready) {
                listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = BillingStandIn.PRODUCTS.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    /**
     * The activity is ignored, and only the first product is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        int code = BillingStandIn.nextPurchaseResult;
        BillingStandIn.nextPurchaseResult = BillingResponseCode.USER_CANCELED;
        if (code == BillingResponseCode.OK && BillingStandIn.ownedProduct(details.getProductId())) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        final int responseCode = code;
        main.post(() -> {
            List<Purchase> purchases = null;
            if (responseCode == BillingResponseCode.OK) {
                purchases = new ArrayList<>();
                purchases.add(BillingStandIn.sell(packageName, details));
            }
            purchasesUpdatedListener.onPurchasesUpdated(result(responseCode), purchases);
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * This and the two queries below skip the readiness check, whereas the real client answers
     * SERVICE_DISCONNECTED before setup finishes.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        main.post(() -> listener.onConsumeResponse(result(BillingStandIn.consume(token)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                BillingStandIn.owned(params.productType)));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK),
                BillingStandIn.history(params.productType)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }
}
