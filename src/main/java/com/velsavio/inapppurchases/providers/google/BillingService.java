/*
 * Wraps one BillingClient, built with the caller's purchase listener and with pending purchases
 * enabled. executeServiceRequest is the gate: it runs work at once while connected, or starts a
 * connection and runs the work once setup succeeds. The other methods pass straight to the client
 * without connecting, so callers run them inside such a task. The products map is filled by
 * whoever handles the sku query results, such as SkuListener, and read back through GetProducts.
 */
package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

/**
 * Owns the BillingClient: connects on demand and forwards the provider's requests to it.
 */
public class BillingService
{
    private static final String LOG_DOMAIN = "BillingService";

    private final BillingClient billingClient;
    private final HashMap<String, SkuDetails> products = new HashMap<>();
    /**
     * True between a successful setup and a disconnect; only the state listener below changes it.
     */
    private boolean connected = false;

    public BillingService(Activity activity, PurchasesUpdatedListener listener)
    {
        // The listener passed in receives every purchase update the client reports, including the
        // result of a launchBillingFlow.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Runs the task once the client is connected, connecting first when needed; runs onError, if
     * any, when the connection fails.
     */
    public void executeServiceRequest(final Runnable task, final Runnable onError)
    {
        // When connected, the task runs synchronously on the calling thread.
        if (connected)
        {
            task.run();
            return;
        }

        // Setup is asynchronous, so in this path the task runs later from the listener, not before
        // this method returns.
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // The flag is set before the task runs, so any further request the task makes
                    // goes straight through.
                    connected = true;
                    task.run();
                }
                else
                {
                    Log.e(LOG_DOMAIN, "Billing setup failed, response code: " + billingResult.getResponseCode());
                    // onError may be null; in that case the failure is only logged and the task is
                    // dropped.
                    if (onError != null)
                    {
                        onError.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Clearing the flag makes the next request start a new connection; a task already
                // handed over is not retried.
                connected = false;
            }
        });
    }

    /** The sku to SkuDetails map that the sku queries fill */
    public HashMap<String, SkuDetails> GetProducts()
    {
        // The live map is returned rather than a copy, so a caller's puts change it for every
        // other caller.
        return products;
    }

    public void querySkuDetailsAsync(List<String> skus, String type, SkuDetailsResponseListener listener)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener)
    {
        billingClient.queryPurchaseHistoryAsync(type, listener);
    }

    public Purchase.PurchasesResult queryPurchases(String type)
    {
        return billingClient.queryPurchases(type);
    }

    /**
     * The result only tells whether the purchase flow launched; the purchase itself arrives
     * through the listener given to the constructor.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        return billingClient.launchBillingFlow(activity, params);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        billingClient.consumeAsync(params, listener);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        billingClient.acknowledgePurchase(params, listener);
    }
}
