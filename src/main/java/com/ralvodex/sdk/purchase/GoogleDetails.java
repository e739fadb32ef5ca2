package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.ProductDetails;

/**
 * A product as the purchase SDK reports it to its query listener.
 */
public class GoogleDetails {
  private final ProductDetails productDetails;

  GoogleDetails(ProductDetails productDetails) {
    this.productDetails = productDetails;
  }

  public String getProductId() {
    return productDetails.getProductId();
  }
}
