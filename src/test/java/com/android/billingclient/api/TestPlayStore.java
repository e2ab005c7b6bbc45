package com.android.billingclient.api;

/** Among the tests only: switches the billing stand-in's payment and reads its state. */
public final class TestPlayStore {
    private TestPlayStore() {
    }

    public static void reset() {
        PlayStore.payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
        PlayStore.owned.clear();
        PlayStore.history.clear();
    }

    /** Purchase.PurchaseState.PURCHASED or PENDING */
    public static void pay(int purchaseState) {
        PlayStore.payment = purchaseState;
    }

    public static Purchase owned(String sku) {
        return PlayStore.findOwned(sku, "");
    }

    public static String accountId(Purchase purchase) {
        return purchase.obfuscatedAccountId;
    }

    public static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
