/*
 * Handles sku detail responses in two rounds with the same instance. First-round details go into
 * BillingService's products map; then, if subscription ids exist, the listener queries them with
 * itself as the listener and completes on the second round. For example, with subscription ids
 * ["vip"], the in-app response stores its details and starts the SUBS query, and the SUBS response
 * stores its own details and calls registerProductsComplete. A non-OK code in either round reports
 * failure and stops.
 */
package com.velsavio.inapppurchases.providers.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velsavio.inapppurchases.ProviderDelegate;

import java.util.List;

/**
 * Stores the in-app products' details, then queries and stores the subscriptions' details, then
 * tells the delegate that the products are registered.
 */
public class SkuListener implements SkuDetailsResponseListener
{
    private final List<String> subscriptionIds;
    private final BillingService billingService;
    private final ProviderDelegate delegate;
    /**
     * Set once the SUBS query starts, so the second response completes instead of querying again.
     */
    private boolean subscriptionsQueried = false;

    public SkuListener(List<String> subscriptionIds, BillingService billingService, ProviderDelegate delegate)
    {
        this.subscriptionIds = subscriptionIds;
        this.billingService = billingService;
        this.delegate = delegate;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            delegate.registerProductsFailed("response code:" + billingResult.getResponseCode());
            return;
        }

        if (skuDetailsList != null)
        {
            for (SkuDetails details : skuDetailsList)
            {
                // The map is keyed by sku, so a repeated sku overwrites its earlier details.
                billingService.GetProducts().put(details.getSku(), details);
            }
        }

        if (!subscriptionsQueried && !subscriptionIds.isEmpty())
        {
            subscriptionsQueried = true;
            billingService.querySkuDetailsAsync(subscriptionIds, BillingClient.SkuType.SUBS, this);
            return;
        }

        delegate.registerProductsComplete();
    }
}
