// Stand-in for Google Play Billing's Purchase: a purchased, not yet acknowledged product
// (made only through BillingClient.testPurchase, which tests alone call).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase
{
    public @interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String product;

    Purchase(String product)
    {
        this.product = product;
    }

    public List<String> getProducts()
    {
        return Collections.singletonList(product);
    }

    public int getPurchaseState()
    {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken()
    {
        return "token." + product;
    }

    /**
     * Always false here; the real Purchase reports whether it was acknowledged.
     */
    public boolean isAcknowledged()
    {
        return false;
    }
}
