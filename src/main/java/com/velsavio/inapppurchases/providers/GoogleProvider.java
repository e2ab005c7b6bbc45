/*
 * Implements the Provider purchase interface on top of the Play Billing client, which is wrapped
 * by BillingService, and reports every outcome to a ProviderDelegate. Work that needs the billing
 * connection is wrapped in Runnables and passed to billingService.executeServiceRequest. Results
 * arrive later through onPurchasesUpdated and through the consume, acknowledge, history and
 * SKU-detail listeners. registerProducts must run first: it fills the three id sets that decide
 * whether a purchase is consumed or acknowledged, and it starts the SKU-detail query.
 * performPurchase and the price getters look products up in billingService.GetProducts().
 * Completed purchases that still need a finish step are cached by token, and owned SKUs are
 * recorded in the on-disk history kept by LocalHistoryItemsRetriver.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.inapppurchases.providers.google.BillingService;
import com.velsavio.inapppurchases.providers.google.HistoryListener;
import com.velsavio.inapppurchases.providers.google.LocalHistoryItemsRetriver;
import com.velsavio.inapppurchases.providers.google.SkuListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GoogleProvider implements Provider, PurchasesUpdatedListener
{
    private static final String LOG_DOMAIN = "GoogleProvider";
    /**
     * Divides Play's micro-unit prices into currency units. 1000000.0f is exactly representable as
     * a float, so widening it to double loses nothing.
     */
    final double MICRO_UNITS_COEFF = 1000000.0f;
    private ProviderDelegate _delegate = null;
    private Activity activity;
    private BillingService billingService;
    private LocalHistoryItemsRetriver _localHistoryItemsRetriver;
    /**
     * Set inside the purchase task just before the billing flow is launched. It is reset to "" by
     * onPurchasesUpdated and by a failed launch, and it supplies the SKU for cancel and failure
     * reports.
     */
    private String currentPurchaseSku = "";
    /**
     * The three sets are replaced wholesale by registerProducts. Membership decides consume versus
     * acknowledge in finishTransaction and picks the error wording in processPurchaseFailure.
     */
    private Set<String> _nonConsumableIds = new HashSet<>();
    private Set<String> _consumableIds    = new HashSet<>();
    private Set<String> _subscriptionsIds = new HashSet<>();

    /**
     * Maps a purchase token to its Transaction for purchases awaiting finishTransaction. Entries
     * are removed by the consume and acknowledge listeners whatever the response code.
     */
    private HashMap<String,Transaction> _pendingTransactions = new HashMap<>();

    /**
     * Both arguments are required. The BillingService is built here and is handed this object,
     * which is also the PurchasesUpdatedListener.
     */
    public GoogleProvider(Activity activity, ProviderDelegate delegate)
    {
        if (delegate == null)
        {
            throw new IllegalArgumentException("Delegate must not be null");
        }

        if (activity == null)
        {
            throw new IllegalArgumentException("Activity must not be null");
        }

        _delegate = delegate;
        this.activity = activity;

        _localHistoryItemsRetriver = new LocalHistoryItemsRetriver(activity);

        billingService = new BillingService(activity, this);
    }

    @Override
    public boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionsProductIds)
    {
        // Empty lists are only logged. Registration still goes on, clears every set and returns
        // true.
        if ((nonConsumableProductIds == null || nonConsumableProductIds.length == 0) &&
            (consumableProductIds    == null || consumableProductIds.length    == 0) &&
            (subscriptionsProductIds == null || subscriptionsProductIds.length == 0))
        {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
        }

        _nonConsumableIds.clear();
        _nonConsumableIds.addAll(asListSkipNulls(nonConsumableProductIds));

        _consumableIds.clear();
        _consumableIds.addAll(asListSkipNulls(consumableProductIds));

        _subscriptionsIds.clear();
        _subscriptionsIds.addAll(asListSkipNulls(subscriptionsProductIds));

        // Non-consumables and consumables are queried together as INAPP details. Subscription ids
        // are kept apart and handed to the SkuListener.
        List<String> inApps = new LinkedList<>();
        inApps.addAll(asListSkipNulls(nonConsumableProductIds));
        inApps.addAll(asListSkipNulls(consumableProductIds));

        Runnable lastSteps = new RegisterProductsLastSteps(inApps, asListSkipNulls(subscriptionsProductIds));
        // The task first syncs owned purchases of both types into the disk history. It then
        // queries INAPP purchase history, giving lastSteps (the SKU-detail query) to the
        // HistoryListener.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                //this call synchronises the owned purchases with the history persisted to disk
                GetPurchasesListOfTypeAndUpdateDiskData(false);
                HistoryListener historyListener = new HistoryListener(lastSteps, _localHistoryItemsRetriver, billingService);
                billingService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyListener);
            }
        };
        // Returns true once the work is scheduled. Product details, and therefore prices and
        // performPurchase, become available only later.
        billingService.executeServiceRequest(task, task);
        return true;
    }

    @Override
    public void forceUpdate()
    {
        // Takes a snapshot of owned purchases of both types, updates the disk history from it,
        // then queries INAPP history. ForceUpdateLastStep reports the snapshot.
        Runnable task = new Runnable() {
            @Override
            public void run() {

                List<Purchase> purchases = GetPurchasesListOfTypeAndUpdateDiskData(true);

                Runnable listener = new ForceUpdateLastStep(purchases);

                HistoryListener historyListener = new HistoryListener(
                        listener,
                        _localHistoryItemsRetriver,
                        billingService
                );

                billingService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyListener);
            }
        };

        billingService.executeServiceRequest(task, null);
    }

    private boolean isConsumable(String sku)
    {
        return _consumableIds != null && _consumableIds.contains(sku);
    }

    private boolean isNonConsumable(String sku)
    {
        return _nonConsumableIds != null && _nonConsumableIds.contains(sku);
    }

    private boolean isInApp(String sku)
    {
       return isConsumable(sku) || isNonConsumable(sku);
    }

    private boolean isSubscription(String sku)
    {
        return _subscriptionsIds != null && _subscriptionsIds.contains(sku);
    }

    /**
     * Caches only purchases that are not pending payment and whose token is not cached yet, so a
     * token seen twice keeps its first Transaction. Caching also marks the product in the disk
     * history.
     */
    private void addPendingTransaction(Transaction transaction)
    {
        if (transaction.isPendingPayment() == false &&
            _pendingTransactions.containsKey(transaction.token()) == false)
        {
            // Store this in the history if needed
            if (_localHistoryItemsRetriver.isItemInHistory(transaction.productId()) == false)
            {
                _localHistoryItemsRetriver.setItemInHistory(transaction.productId(), true);
            }

            _pendingTransactions.put(transaction.token(), transaction);
        }
    }

    /**
     * For ITEM_ALREADY_OWNED it looks for the SKU among owned purchases of its type and reports
     * completion instead of failure. Example: a registered non-consumable "gold" fails with
     * ITEM_ALREADY_OWNED, INAPP purchases are queried, and "gold" is found, so purchaseComplete
     * fires. When no owned purchase matches, it falls through to purchaseFailed.
     */
    private void processPurchaseFailure(String sku, int result)
    {
        if (result == BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            String type = null;
            if (isInApp(sku))
            {
                type = BillingClient.SkuType.INAPP;
            }
            else if (isSubscription(sku))
            {
                type = BillingClient.SkuType.SUBS;
            }

            // Report the owned purchase as a completed transaction
            List<Purchase> purchases = GetPurchasesListOfType(type);

            // The first matching purchase wins, and the return skips the failure report.
            for (Purchase p : purchases)
            {
                if (p.getSku().equals(sku))
                {
                    Transaction transaction = PurchaseToTransaction(p, false);
                    addPendingTransaction(transaction);
                    _delegate.purchaseComplete(transaction);
                    return;
                }
            }
        }

        // Fail otherwise
        _delegate.purchaseFailed(sku, result, errorMessageForPurchaseFailure(result, isConsumable(sku)));
    }

    /**
     * Index 0–15 maps a nibble to its uppercase hex digit.
     */
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Two characters per byte, high nibble first. Example: byte -85 gives v = 171, v >>> 4 = 10
     * gives 'A', and v & 0x0F = 11 gives 'B', so the result is "AB".
     */
    private static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // -----------------------------------------------------------------------------------------------
    @Override
    public PurchaseRequestResult performPurchase(final String productId, final String accountId)
    {
        if (productId == null || productId.isEmpty())
        {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return PurchaseRequestResult.Invalid;
        }

        // Details come from billingService's product map, so a product that is unregistered or not
        // yet loaded returns Unknown before any work is scheduled.
        final SkuDetails mProductDetails = billingService.GetProducts().get(productId);

        if (mProductDetails == null)
        {
            return PurchaseRequestResult.Unknown;
        }

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                currentPurchaseSku = productId;

                final BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                billingFlowParamsBuilder.setSkuDetails(mProductDetails);

                // The account id is passed hashed
                if (accountId != null && !accountId.isEmpty())
                {
                    try
                    {
                        // SHA-256 yields 32 bytes, which bytesToHex turns into 64 uppercase hex
                        // characters. getBytes uses the platform default charset. Any exception is
                        // only logged, and the flow is then launched without an account id.
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] hash = digest.digest(accountId.getBytes());

                        if (hash != null && hash.length > 0)
                        {
                            String hashString = bytesToHex(hash);
                            billingFlowParamsBuilder.setObfuscatedAccountId(hashString);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(LOG_DOMAIN, "Error creating account Id hash: " + e.getMessage());
                    }
                }

                // A non-OK launch result is reported here only while currentPurchaseSku is still
                // set. The SKU is cleared first, so that onPurchasesUpdated reports with an empty
                // SKU.
                final BillingResult billingResult = billingService.launchBillingFlow(activity, billingFlowParamsBuilder.build());

                if (billingResult.getResponseCode() != BillingResponseCode.OK)
                {
                    if (currentPurchaseSku != "")
                    {
                        currentPurchaseSku = "";
                        processPurchaseFailure(productId, billingResult.getResponseCode());
                    }
                }
            }
        };

        billingService.executeServiceRequest(task, task);
        // OK means only that the purchase was scheduled. The real outcome reaches the delegate
        // through onPurchasesUpdated or processPurchaseFailure.
        return PurchaseRequestResult.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        // The SKU is captured and cleared before any reporting, so the next purchase starts with a
        // clean value. One update may carry several purchases.
        int responseCode = result.getResponseCode();
        boolean succeed = (responseCode == BillingResponseCode.OK);
        String purchasedSKU = currentPurchaseSku;
        currentPurchaseSku = "";

        List<Transaction> succeedPurchases = new LinkedList<Transaction>();

        // Every purchase in a successful update is converted, including those still pending
        // payment.
        if (succeed && purchases != null)
        {
            for (Purchase p : purchases)
            {
                succeedPurchases.add(PurchaseToTransaction(p, false));
            }
        }
        else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED)
        {
            _delegate.purchaseCancelled(purchasedSKU);
        }
        else
        {
            processPurchaseFailure(purchasedSKU, result.getResponseCode());
        }

        // Each converted transaction reaches purchaseComplete, even pending-payment ones that
        // addPendingTransaction leaves out of the cache.
        if (succeedPurchases.size() > 0)
        {
            for (Transaction t : succeedPurchases)
            {
                addPendingTransaction(t);
                _delegate.purchaseComplete(t);
            }
        }
    }

    /**
     * Purchase time goes from milliseconds to seconds, for example 1600000000123 becomes
     * 1600000000. The pending flag is true only for PurchaseState.PENDING, and restore is taken
     * from the caller.
     */
    private Transaction PurchaseToTransaction(Purchase p, boolean restore)
    {
        return new Transaction(
                p.getPurchaseToken(),//Token will be used by a user of this class to call finishTransaction
                p.getSku(),
                p.getOriginalJson(),  //receipt
                p.getSignature(),  //signature
                p.getOrderId(),
                p.getPurchaseTime() / 1000L,
                -1.0,
                restore,
                p.getPurchaseState() == Purchase.PurchaseState.PENDING,
                p.isAcknowledged()
        );
    }

    // -----------------------------------------------------------------------------------------------
    @Override
    public void restorePurchases()
    {
        //currently not supported for google
        _delegate.restorePurchasesFailed("Not supported operation");
    }

    /**
     * Returns -1.0 for an empty or unknown product. Otherwise it converts micros, for example
     * 1990000 / 1000000.0 = 1.99.
     */
    @Override
    public double getPrice(String productId)
    {
        if (productId == null || productId.isEmpty())
        {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return -1.0f;
        }

        SkuDetails newSkuDetails = billingService.GetProducts().get(productId);

        if (newSkuDetails == null)
        {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return -1.0f;
        }

        return newSkuDetails.getPriceAmountMicros() / MICRO_UNITS_COEFF;
    }

    /**
     * Returns "" for an empty or unknown product, otherwise the ISO currency code from the SKU
     * details.
     */
    @Override
    public String getCurrencyCode(String productId)
    {
        if (productId == null || productId.isEmpty())
        {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        SkuDetails product = billingService.GetProducts().get(productId);

        if (product == null)
        {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return "";
        }

        return product.getPriceCurrencyCode();
    }

    /**
     * Returns "" for an empty or unknown product, otherwise Play's already formatted price text.
     */
    @Override
    public String getPriceString(String productId)
    {
        if (productId == null || productId.isEmpty())
        {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        SkuDetails product = billingService.GetProducts().get(productId);

        if (product == null)
        {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return "";
        }

        return product.getPrice();
    }

    /**
     * Reads only the local disk history; no billing query is made.
     */
    @Override
    public boolean isProductInHistory(String productId)
    {
        if (productId == null || productId.isEmpty())
        {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }
        
        return _localHistoryItemsRetriver.isItemInHistory(productId);
    }

    /**
     * Validates the transaction, then routes by the registered sets. A SKU that sits in both the
     * non-consumable and consumable sets is acknowledged, because that test comes first. An
     * unregistered SKU fails without contacting billing.
     */
    @Override
    public void finishTransaction(Transaction transaction)
    {
        if (transaction == null)
        {
            _delegate.finishPurchaseFailed("", "transaction must not be null");
            return;
        }

        String sku = transaction.productId();
        if (sku == null || sku.length() == 0)
        {
            _delegate.finishPurchaseFailed("", "sku must not be null or empty");
            return;
        }

        final String token = transaction.token();
        if (token == null || token.length() == 0)
        {
            _delegate.finishPurchaseFailed(sku, "token must not be null or empty");
            return;
        }

        // Check if it is a subscription or non consumable
        if (isNonConsumable(sku) || isSubscription(sku))
        {
            finishTransaction(sku, token,  false); //acknowledgePurchase
        }
        //consumable
        else if (isConsumable(sku))
        {
            finishTransaction(sku, token, true); //consume
        }
        else //we do not know what to do with this sku, because it is not in registered sku lists
        {
            _delegate.finishPurchaseFailed(sku, "sku type not found");
        }
    }

    /**
     * Runs consume or acknowledge inside a service request, so the billing call waits on the
     * connection handling in BillingService.
     */
    private void finishTransaction(final String sku, final String purchaseToken, final boolean isConsume)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if (isConsume)
                {
                    consumeProduct(sku, purchaseToken);
                }
                else
                {
                    acknowledgePurchase(sku, purchaseToken);
                }
            }
        };

        billingService.executeServiceRequest(task, task);
    }

    /**
     * Resolves the token through GetTransaction. On a cache miss, that re-queries owned purchases
     * of both types synchronously before routing.
     */
    @Override
    public void finishTransaction(String token)
    {
        if (token == null || token.length() == 0)
        {
            _delegate.finishPurchaseFailed("", "token must not be null or empty");
            return;
        }

        Transaction transaction = GetTransaction(token);

        if (transaction == null)
        {
            _delegate.finishPurchaseFailed("", "transaction not found");
            return;
        }

        finishTransaction(transaction);
    }

    /**
     * OK reports finishPurchaseComplete and ITEM_NOT_OWNED reports finishPurchaseFailed. The token
     * is dropped from the cache in every case, so a later finish by token must re-sync through
     * GetTransaction.
     */
    private void consumeProduct(String sku, String purchaseToken)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    _delegate.finishPurchaseComplete(sku);
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                {
                    _delegate.finishPurchaseFailed(sku, "response code:" + billingResult.getResponseCode());
                }

                _pendingTransactions.remove(purchaseToken);
            }
        };

        billingService.consumeAsync(consumeParams, listener);
    }

    /**
     * Any non-OK code reports finishPurchaseFailed with the numeric code. The token is dropped
     * from the cache either way.
     */
    private void acknowledgePurchase(String sku, String purchaseToken)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener()
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    _delegate.finishPurchaseComplete(sku);
                }
                else
                {
                    _delegate.finishPurchaseFailed(sku, "response code:" + billingResult.getResponseCode());
                }

                _pendingTransactions.remove(purchaseToken);
            }
        };

        billingService.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * On a cache miss, it re-syncs owned purchases, which also updates the disk history. The
     * result is still null when the token is not among the PURCHASED owned purchases.
     */
    private Transaction GetTransaction(String pToken)
    {
        if (_pendingTransactions.containsKey(pToken) == false)
        {
            // Not cached yet. Synchronise the current purchaseTokens
            UpdateCachedPurchaseTokens(GetPurchasesListOfTypeAndUpdateDiskData(false), false);
        }

        return _pendingTransactions.get(pToken);
    }

    /**
     * wasRetrieved becomes the Transaction's restore flag. Unlike addPendingTransaction, put
     * replaces an existing entry for the same token. Purchases in PENDING state are never cached.
     */
    private void UpdateCachedPurchaseTokens(List<Purchase> purchases, boolean wasRetrieved)
    {
        if (purchases == null || purchases.size() == 0)
        {
            return;
        }

        for (Purchase p : purchases)
        {
            // We are casting off the pending ones
            if (p != null && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                _pendingTransactions.put(
                        p.getPurchaseToken(),
                        PurchaseToTransaction(p, wasRetrieved));
            }
        }
    }

    /**
     * Concatenates INAPP purchases, then SUBS purchases.
     */
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(boolean fromRestore)
    {
        List<Purchase> result = new LinkedList<>();
        result.addAll(GetPurchasesListOfTypeAndUpdateDiskData(BillingClient.SkuType.INAPP, fromRestore));
        result.addAll(GetPurchasesListOfTypeAndUpdateDiskData(BillingClient.SkuType.SUBS, fromRestore));

        return result;
    }

    /**
     * Marks the history only for PURCHASED purchases with a non-empty SKU, but returns every
     * purchase of the type, pending ones included.
     */
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(String type, boolean fromRestore)
    {
        List<Purchase> result = GetPurchasesListOfType(type);

        // Mark the purchased items in the local history
        for (Purchase p : result)
        {
            if (p != null &&
                p.getSku() != null &&
                p.getSku().isEmpty() == false &&
                p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                if (_localHistoryItemsRetriver.isItemInHistory(p.getSku()) == false)
                {
                    _localHistoryItemsRetriver.setItemInHistory(p.getSku(), true);
                }
            }
        }

        return result;
    }

    /**
     * A non-OK query yields an empty list, so callers cannot tell a failed query from having no
     * purchases.
     */
    private List<Purchase> GetPurchasesListOfType(String type)
    {
        Purchase.PurchasesResult purchasesResult = billingService.queryPurchases(type);

        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            return new ArrayList<>();
        }

        return purchasesResult.getPurchasesList();
    }

    /**
     * For a consumable, ITEM_ALREADY_OWNED is worded as a pending purchase; otherwise it is worded
     * as ownership. Codes not listed give "".
     */
    private String errorMessageForPurchaseFailure(int code, boolean consumable)
    {
        switch (code)
        {
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                if (consumable)
                {
                    return "A purchase is already pending for this product";
                }
                else
                {
                    return "Product is already owned";
                }
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                // Maybe it has a specific reason field...
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "Service is currently unavailable";
            case BillingResponseCode.SERVICE_TIMEOUT:
                return "A timeout has occurred";
            case BillingResponseCode.OK:
                return "OK";
            case BillingResponseCode.USER_CANCELED:
                return "User has cancelled";
            case BillingResponseCode.ERROR:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.BILLING_UNAVAILABLE:
                // Maybe it has a specific reason field...
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "An error has occurred";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return "Product is not owned";
        }

        return "";
    }

    /**
     * A null array gives an empty list, and null entries are dropped. Each call returns a new
     * list, so the id sets never share storage with the caller's array.
     */
    private List<String> asListSkipNulls(String[] data)
    {
        List<String> result = new LinkedList<>();
        if (data == null)
        {
            return result;
        }

        for (String s : data)
        {
            if (s != null) result.add(s);
        }

        return result;
    }

    /**
     * Queries INAPP SKU details for the stored ids. The SkuListener gets the subscription ids,
     * billingService and the delegate.
     */
    private class RegisterProductsLastSteps implements Runnable
    {
        private List<String> inAppsIds;
        private List<String> subscriptionIds;

        public RegisterProductsLastSteps(List<String> inApps, List<String> subscriptions)
        {
            inAppsIds = inApps;
            subscriptionIds = subscriptions;
        }

        public void run()
        {
            SkuListener listener = new SkuListener(
                    subscriptionIds,
                    billingService,
                    _delegate
            );

            billingService.querySkuDetailsAsync(inAppsIds, BillingClient.SkuType.INAPP, listener);
        }
    }

    /**
     * Reports each PURCHASED purchase from the snapshot via purchaseComplete. Non-consumables and
     * subscriptions are skipped once acknowledged, while consumables and unregistered SKUs are
     * reported regardless.
     */
    private class ForceUpdateLastStep implements Runnable
    {
        private List<Purchase> purchases;

        ForceUpdateLastStep(List<Purchase> purchases)
        {
            this.purchases = purchases;
        }

        public void run()
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    Transaction transaction = PurchaseToTransaction(purchase, false);

                    final String sku = transaction.productId();

                    // An empty SKU is logged and skipped, so it is never cached or reported.
                    if (sku == null || sku.length() == 0)
                    {
                        Log.e(LOG_DOMAIN, "Empty product Id");
                        continue;
                    }

                    if (isNonConsumable(sku) || isSubscription(sku))
                    {
                        // Already acknowledged, do not report it again
                        if (transaction.isAcknowledged())
                        {
                            continue;
                        }
                    }

                    addPendingTransaction(transaction);
                    _delegate.purchaseComplete(transaction);
                }
            }
        }
    }
}
