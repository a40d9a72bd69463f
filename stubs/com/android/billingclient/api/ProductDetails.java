// Stand-in for Google Play Billing's ProductDetails: the store's details of one product (its id only).
package com.android.billingclient.api;

public class ProductDetails
{
    private final String productId;

    ProductDetails(String productId)
    {
        this.productId = productId;
    }

    public String getProductId()
    {
        return productId;
    }
}
