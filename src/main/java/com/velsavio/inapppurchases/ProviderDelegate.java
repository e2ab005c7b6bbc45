/*
 * Callbacks a provider raises: registering and finishing each report success or failure, a
 * purchase completes, fails with a code or is cancelled, and a restore reports only failure.
 */
package com.velsavio.inapppurchases;

/**
 * What a Provider reports back to the game.
 */
public interface ProviderDelegate
{
    void registerProductsComplete();

    void registerProductsFailed(String message);

    void purchaseComplete(Transaction transaction);

    void purchaseFailed(String productId, int code, String message);

    void purchaseCancelled(String productId);

    void restorePurchasesFailed(String message);

    void finishPurchaseComplete(String productId);

    void finishPurchaseFailed(String productId, String message);
}
