/*
 * Declares what the game calls on a store: registering non-consumable, consumable and subscription
 * ids; reading a product's price, currency and price text; purchasing for an account; restoring;
 * and finishing a transaction, either by object or by its token.
 */
package com.velsavio.inapppurchases;

/**
 * A store's in-app purchases, as the game calls them.
 */
public interface Provider
{
    enum PurchaseRequestResult
    {
        OK,
        Invalid,
        Unknown,
        NotAllowed
    }

    boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionProductIds);

    void forceUpdate();

    PurchaseRequestResult performPurchase(String productId, String accountId);

    void restorePurchases();

    double getPrice(String productId);

    String getCurrencyCode(String productId);

    String getPriceString(String productId);

    boolean isProductInHistory(String productId);

    void finishTransaction(Transaction transaction);

    void finishTransaction(String token);
}
