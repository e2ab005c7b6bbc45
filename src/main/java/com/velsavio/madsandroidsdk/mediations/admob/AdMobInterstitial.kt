/*
 * Wraps an AdMob InterstitialAd for the base interstitial type. Load, show and destroy hand their
 * work to helper objects on the main dispatcher. The helpers and callbacks share the
 * interstitialAd field: it holds the ad and is cleared to null at the start of each load.
 * Readiness is simply whether that field is non-null. The full-screen callback and the paid-event
 * listener are attached only at show time, so they are tied to the ad that is actually displayed.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdMobInterstitial(placementName: String, adEventListener: IMediationAdEventListener) :
    AMediationAdInterstitial(placementName, adEventListener) {
    override fun getMediationManager(): AMediationManager = mediationManager

    override fun isAdReady() = interstitialAd != null

    override suspend fun destroy() = withContext(Dispatchers.Main) {
        DestroyInterstitialCoroutine(this@AdMobInterstitial)()
    }

    /**
     * Clearing the ad before the switch to the main thread makes isAdReady return false while the
     * new load is running.
     */
    override suspend fun load(adLoadParameters: AdLoadParameters) {
        interstitialAd = null
        withContext(Dispatchers.Main) {
            LoadInterstitialCoroutine(adLoadParameters, this@AdMobInterstitial)()
        }
    }

    override suspend fun show(adShowParameters: AdShowParameters) = withContext(Dispatchers.Main) {
        // Showing needs an Activity, not just any Context. Without one, the show failure is
        // reported and the method returns.
        val context = adShowParameters.context as? Activity ?: run {
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
            return@withContext
        }

        // it.show returns Unit, so let yields a non-null value, and the elvis branch runs only
        // when no ad is held.
        interstitialAd?.let {
            it.fullScreenContentCallback = fullScreenCallback
            it.onPaidEventListener = paidEventListener

            it.show(context)
        } ?: onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed")
    }

    companion object {
        const val DEFAULT_STATE = 0
        /**
         * Turns the paid event into an impression with a currency amount. For example, valueMicros
         * 1_500_000 gives 1_500_000 / 1_000_000.0 = 1.5.
         */
        private fun onPaidEvent(interstitial: AdMobInterstitial, adValue: AdValue) {
            interstitial.onAdImpressionRegistered(
                interstitial.currentLoadedAdInfo,
                adValue.currencyCode,
                adValue.valueMicros / 1_000_000.0
            )
        }
    }

    internal var interstitialAd: InterstitialAd? = null
    private val mediationManager = AdMobMediationManager
    internal val loadCallback = InterstitialLoadCallback(this)
    private val fullScreenCallback = InterstitialFullScreenCallback(this)
    /**
     * The lambda captures this instance so that revenue is credited to the interstitial that
     * created the listener.
     */
    private val paidEventListener = OnPaidEventListener {
        onPaidEvent(this, it)
    }

}
