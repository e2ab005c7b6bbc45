/*
 * Checks GoogleProvider's registration, purchase, finish, restore and error reporting against the
 * billing classes that TestPlayStore controls, under Robolectric. Before each test, register
 * clears the store, builds a provider with a Recorder delegate and registers remove_ads,
 * coins_100, coins_500 and vip_monthly. It then idles the main looper so the registration callback
 * has fired. Most results arrive through the main looper, so tests idle() before reading events.
 * Finishing an unknown sku or token, and a direct onPurchasesUpdated call, report at once. The
 * Recorder turns each callback into a string, so tests compare whole event sequences.
 */
package com.velsavio.inapppurchases

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestPlayStore
import com.velsavio.inapppurchases.Provider.PurchaseRequestResult
import com.velsavio.inapppurchases.providers.GoogleProvider
import com.velsavio.inapppurchases.providers.StubProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class GoogleProviderTest {
    /**
     * Records one string per delegate call, in call order; purchaseComplete also keeps the
     * Transaction so a test can finish it later.
     */
    class Recorder : ProviderDelegate {
        val events = mutableListOf<String>()
        val transactions = mutableListOf<Transaction>()
        override fun registerProductsComplete() { events.add("registered") }
        override fun registerProductsFailed(message: String) { events.add("register failed $message") }
        override fun purchaseComplete(transaction: Transaction) {
            transactions.add(transaction); events.add("complete ${transaction.productId()}")
        }
        override fun purchaseFailed(productId: String, code: Int, message: String) { events.add("failed $productId $code $message") }
        override fun purchaseCancelled(productId: String) { events.add("cancelled $productId") }
        override fun restorePurchasesFailed(message: String) { events.add("restore failed $message") }
        override fun finishPurchaseComplete(productId: String) { events.add("finished $productId") }
        override fun finishPurchaseFailed(productId: String, message: String) { events.add("finish failed $productId $message") }
    }

    /**
     * Built and set up through Robolectric, and shared by every provider the tests create.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val delegate = Recorder()
    private lateinit var provider: GoogleProvider

    /**
     * Runs the tasks queued on the main looper; needed before asserting on results the provider
     * delivers asynchronously.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun register() {
        // The store's state is static, so it is cleared here and again in resetStore to keep
        // purchases from leaking between tests.
        TestPlayStore.reset()
        provider = GoogleProvider(activity, delegate)
        provider.registerProducts(arrayOf("remove_ads"), arrayOf("coins_100", "coins_500"), arrayOf("vip_monthly"))
        idle()
    }

    @After
    fun resetStore() = TestPlayStore.reset()

    @Test
    fun registersProductsWithTheirPrices() {
        // At this point only the registration callback has fired.
        assertEquals(listOf("registered"), delegate.events)
        assertEquals(0.99, provider.getPrice("coins_100"), 1e-9)
        assertEquals("€4.99", provider.getPriceString("vip_monthly"))
        assertEquals("EUR", provider.getCurrencyCode("remove_ads"))
        // An unknown id answers -1.0 for price and empty strings for price text and currency; an
        // empty id behaves the same.
        assertEquals(-1.0, provider.getPrice("no_such_product"), 1e-9)
        assertEquals("", provider.getPriceString(""))
        assertEquals("", provider.getCurrencyCode("no_such_product"))
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        // No payment was set, so the store holds UNSPECIFIED_STATE from reset. The request itself
        // returns OK, and after idle the delegate hears a cancel.
        assertEquals(PurchaseRequestResult.OK, provider.performPurchase("coins_100", "player-1"))
        idle()
        assertEquals("cancelled coins_100", delegate.events.last())
        // An empty product id answers Invalid and an unregistered one Unknown, both at once.
        assertEquals(PurchaseRequestResult.Invalid, provider.performPurchase("", null))
        assertEquals(PurchaseRequestResult.Unknown, provider.performPurchase("premium_table", null))
    }

    @Test
    fun paidPurchasesAreConsumedOrAcknowledged() {
        // Every purchase from here on is paid in full.
        TestPlayStore.pay(Purchase.PurchaseState.PURCHASED)
        provider.performPurchase("coins_100", null)
        provider.performPurchase("remove_ads", null)
        idle()
        // Transactions come back in purchase order: coins_100 first, then remove_ads.
        val (coins, removeAds) = delegate.transactions
        assertEquals("coins_100", coins.productId())
        assertFalse(coins.isAcknowledged())

        // Both overloads are exercised: finishing by Transaction and finishing by token.
        provider.finishTransaction(coins)
        provider.finishTransaction(removeAds.token())
        idle()
        assertEquals(listOf("finished coins_100", "finished remove_ads"), delegate.events.takeLast(2))
        // Finishing removes coins_100 from owned, so it is consumed, while remove_ads stays owned
        // and becomes acknowledged.
        assertNull(TestPlayStore.owned("coins_100"))
        assertTrue(TestPlayStore.owned("remove_ads").isAcknowledged)

        // Owned already: reported as complete
        provider.performPurchase("remove_ads", null)
        idle()
        assertEquals("complete remove_ads", delegate.events.last())
    }

    @Test
    fun unregisteredSkuCannotBeFinished() {
        // premium_table was never registered, so the sku type lookup fails. The unknown token
        // fails with an empty product id, hence the two spaces in the second expected event.
        provider.finishTransaction(Transaction("t", "premium_table", "", "", "", 0, -1.0, false, false, false))
        provider.finishTransaction("unknown-token")
        assertEquals(listOf("finish failed premium_table sku type not found", "finish failed  transaction not found"),
            delegate.events.takeLast(2))
    }

    @Test
    fun forceUpdateRestoreAndHistory() {
        TestPlayStore.pay(Purchase.PurchaseState.PURCHASED)
        provider.performPurchase("vip_monthly", null)
        // coins_500 is paid but never finished, so it stays owned and is found again by the new
        // provider.
        provider.performPurchase("coins_500", null)
        idle()
        // Clears the first delegate's events; the checks below read only the second Recorder.
        delegate.events.clear()

        val again = Recorder()
        val restarted = GoogleProvider(activity, again)
        restarted.registerProducts(arrayOf("remove_ads"), arrayOf("coins_500"), arrayOf("vip_monthly"))
        // forceUpdate reports every owned purchase as complete, here coins_500 and vip_monthly.
        // remove_ads was never bought, and restorePurchases fails with Not supported operation.
        restarted.forceUpdate()
        restarted.restorePurchases()
        idle()
        // Sorted because the order of these asynchronous callbacks is not what is being tested.
        assertEquals(listOf("complete coins_500", "complete vip_monthly", "registered", "restore failed Not supported operation"),
            again.events.sorted())
        assertTrue(restarted.isProductInHistory("vip_monthly"))
        assertFalse(restarted.isProductInHistory("remove_ads"))
    }

    @Test
    fun pendingPurchasesAreNotFinished() {
        // A pending purchase reaches the delegate with isPendingPayment true, but it is not added
        // to history, and finishing it by token fails as if the token were unknown.
        TestPlayStore.pay(Purchase.PurchaseState.PENDING)
        provider.performPurchase("remove_ads", null)
        idle()
        val pending = delegate.transactions.single()
        assertTrue(pending.isPendingPayment())
        assertFalse(provider.isProductInHistory("remove_ads"))

        provider.finishTransaction(pending.token())
        assertEquals("finish failed  transaction not found", delegate.events.last())
    }

    @Test
    fun failuresAreReportedWithTheirMessages() {
        provider.performPurchase("coins_100", null)
        provider.onPurchasesUpdated(TestPlayStore.result(4), null)
        provider.performPurchase("remove_ads", null)
        provider.onPurchasesUpdated(TestPlayStore.result(7), null)
        provider.performPurchase("coins_500", null)
        provider.onPurchasesUpdated(TestPlayStore.result(-1), null)
        assertEquals(listOf(
            "failed coins_100 4 Requested product is not available for purchase",
            "failed remove_ads 7 Product is already owned",
            "failed coins_500 -1 Service is currently unavailable"), delegate.events.drop(1))
    }

    @Test
    fun theAccountIdIsPassedHashed() {
        TestPlayStore.pay(Purchase.PurchaseState.PURCHASED)
        provider.performPurchase("coins_100", "player-1")
        idle()
        // SHA-256 of the UTF-8 bytes of the id, written as upper-case hex with two digits per
        // byte; the store must hold exactly this string as the account id.
        val hash = MessageDigest.getInstance("SHA-256").digest("player-1".toByteArray())
            .joinToString("") { "%02X".format(it) }
        assertEquals(hash, TestPlayStore.accountId(TestPlayStore.owned("coins_100")))
    }

    @Test
    fun stubProviderAnswersItsStubValues() {
        // For the calls below, StubProvider answers with refusal values: registration false,
        // purchase NotAllowed, price -1.0, empty price text and no history.
        val stub = StubProvider()
        assertFalse(stub.registerProducts(arrayOf("a"), null, null))
        assertEquals(PurchaseRequestResult.NotAllowed, stub.performPurchase("a", null))
        assertEquals(-1.0, stub.getPrice("a"), 0.0)
        assertEquals("", stub.getPriceString("a"))
        assertFalse(stub.isProductInHistory("a"))
    }
}
