/*
 * Exercises GoogleProvider the way the store screen does. It registers one non-consumable and one
 * consumable product, reads each product's price text, price and currency, starts a purchase,
 * restores, and checks the local history. Every delegate callback is printed, and the main looper
 * is idled after registration and after the purchase, so callbacks posted to it run before the
 * next line.
 */
package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.velsavio.inapppurchases.ProviderDelegate
import com.velsavio.inapppurchases.Transaction
import com.velsavio.inapppurchases.providers.GoogleProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The game's store screen: registers two products, shows their prices, buys one (unpaid), restores. */
@RunWith(RobolectricTestRunner::class)
class PurchasesExample {
    /**
     * Each callback only prints; purchaseComplete shows just the product id from the Transaction.
     */
    class PrintingDelegate : ProviderDelegate {
        override fun registerProductsComplete() = println("delegate: products registered")
        override fun registerProductsFailed(message: String) = println("delegate: register failed: $message")
        override fun purchaseComplete(transaction: Transaction) = println("delegate: purchase complete ${transaction.productId()}")
        override fun purchaseFailed(productId: String, code: Int, message: String) = println("delegate: purchase failed $productId $code $message")
        override fun purchaseCancelled(productId: String) = println("delegate: purchase cancelled $productId")
        override fun restorePurchasesFailed(message: String) = println("delegate: restore failed: $message")
        override fun finishPurchaseComplete(productId: String) = println("delegate: finished $productId")
        override fun finishPurchaseFailed(productId: String, message: String) = println("delegate: finish failed $productId $message")
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val provider = GoogleProvider(activity, PrintingDelegate())
        val mainLooper = shadowOf(Looper.getMainLooper())

        // The arrays follow the interface's order of non-consumable, consumable and subscription
        // ids; null is passed for the subscriptions.
        provider.registerProducts(arrayOf("remove_ads"), arrayOf("coins_100"), null)
        mainLooper.idle()
        for (id in listOf("remove_ads", "coins_100")) {
            // Prices are read after the looper idle, once the registration callbacks have had the
            // chance to run.
            println("$id: ${provider.getPriceString(id)} = ${provider.getPrice(id)} ${provider.getCurrencyCode(id)}")
        }

        println("performPurchase(coins_100): ${provider.performPurchase("coins_100", "player-42")}")
        mainLooper.idle()
        provider.restorePurchases()
        // This is checked right after restorePurchases without idling the looper, so it shows the
        // history as it stands at that moment.
        println("remove_ads in history: ${provider.isProductInHistory("remove_ads")}")
    }
}
