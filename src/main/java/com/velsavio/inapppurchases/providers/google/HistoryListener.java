/*
 * Handles a purchase history response: on success, each record's sku is marked as bought in the
 * local history. The next step runs whatever the outcome, so a failed query still continues the
 * chain.
 */
package com.velsavio.inapppurchases.providers.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/**
 * Marks each sku of the purchase history in the local history, then runs the next step.
 */
public class HistoryListener implements PurchaseHistoryResponseListener
{
    private final Runnable nextStep;
    private final LocalHistoryItemsRetriver localHistory;

    public HistoryListener(Runnable nextStep, LocalHistoryItemsRetriver localHistory, BillingService billingService)
    {
        this.nextStep = nextStep;
        this.localHistory = localHistory;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records)
    {
        // A non-OK code or a null list records nothing, and marks are only ever set to true here,
        // never cleared.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null)
        {
            for (PurchaseHistoryRecord record : records)
            {
                localHistory.setItemInHistory(record.getSku(), true);
            }
        }

        nextStep.run();
    }
}
