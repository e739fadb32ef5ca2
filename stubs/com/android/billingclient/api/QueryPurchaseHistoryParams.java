/*
 * Stand-in for Google Play Billing (see BillingClient): the product type of a history query.
 */
package com.android.billingclient.api;

/**
 * Keeps the type as given; the stub's history lists every sale of that type, consumed ones
 * included.
 */
public final class QueryPurchaseHistoryParams {
    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
