// Stand-in for Google Play Billing's BillingClient (v5-v7 shape). It answers as the store would
// for a user who has not paid: setup OK, no purchases, details for every product asked, and a
// purchase flow the user leaves (USER_CANCELED). Results arrive later on the main thread.
// Tests only: testPurchase(productId) makes every client report a PURCHASED, unacknowledged
// purchase of productId (from queryPurchasesAsync and launchBillingFlow); testPurchase(null)
// takes it back. Nothing else makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType
    {
        String INAPP = "inapp";
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            // No effect here; the real builder turns on pending purchase support.
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private static String purchasedProduct;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        // The context is ignored here; the real client needs it to reach the Play Store.
        return new Builder();
    }

    /** Tests only. */
    public static void testPurchase(String productId)
    {
        purchasedProduct = productId;
    }

    private static List<Purchase> purchases()
    {
        List<Purchase> list = new ArrayList<>();
        if (purchasedProduct != null)
            list.add(new Purchase(purchasedProduct));
        return list;
    }

    public void startConnection(final BillingClientStateListener stateListener)
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection()
    {
        ready = false;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener)
    {
        final List<Purchase> list = purchases();
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener)
    {
        final List<ProductDetails> list = new ArrayList<>();
        // Details come back for every product asked, unlike the real client, which omits products
        // not set up in the store.
        for (QueryProductDetailsParams.Product product : params.productList)
            list.add(new ProductDetails(product.productId));
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final List<Purchase> list = purchases();
        // No purchase screen opens here, unlike the real client; the listener is only told later.
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (list.isEmpty())
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                else
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener)
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }
}
