/* Stand-in for Google Play Billing (v3 API), not the real library: see README.md. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from PlayStore's state; listeners are called back on the main thread, as the real
 * client does.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build() throws IllegalArgumentException unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where Play Billing's build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always answers OK and never calls onBillingServiceDisconnected; Play Billing binds to
        // the Play Store service, whose setup can fail or later disconnect.
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = PlayStore.catalogue().get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        if (PlayStore.findOwned(params.skuDetails.getSku(), "") != null) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        // No purchase screen is shown: PlayStore.buy decides at once from its payment setting, and
        // the answer is posted to the listener.
        final Purchase purchase = PlayStore.buy(params.skuDetails, params.obfuscatedAccountId);
        mainHandler.post(() -> {
            if (purchase == null) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = PlayStore.findOwned("", params.purchaseToken);
        if (purchase != null) {
            PlayStore.owned.remove(purchase);
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.findOwned("", params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase p : PlayStore.owned) {
            if (p.type.equals(type)) {
                purchases.add(p);
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    public void queryPurchaseHistoryAsync(String type, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (PurchaseHistoryRecord record : PlayStore.history) {
            SkuDetails details = PlayStore.catalogue().get(record.getSku());
            if (details != null && details.getType().equals(type)) {
                records.add(record);
            }
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }
}
