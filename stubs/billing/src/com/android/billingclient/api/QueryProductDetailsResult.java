// Stands for Play Billing (com.android.billingclient:billing 8.x): the Play Store is not on this
// machine. Only the classes and members the app calls, with the real names.
package com.android.billingclient.api;

import java.util.List;

/** The details found for a product query. */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) { this.productDetailsList = productDetailsList; }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
}
