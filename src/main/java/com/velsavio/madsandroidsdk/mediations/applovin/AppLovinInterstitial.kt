/*
 * Adapts an AppLovin MAX interstitial to the AMediationAdInterstitial base and holds at most one
 * MaxInterstitialAd at a time. load creates the ad with the placement name as its ad unit id,
 * attaches this wrapper's callback and revenue listeners, and starts loading. The results then
 * come back asynchronously through InterstitialAdListener. show needs an Activity and displays the
 * held ad, and destroy releases it so that a later load starts fresh.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLovinInterstitial(placementName: String, adEventListener: IMediationAdEventListener) :
    AMediationAdInterstitial(placementName, adEventListener) {
    private var maxInterstitialAd: MaxInterstitialAd? = null
    /**
     * One listener serves every MaxInterstitialAd that load creates over the wrapper's life.
     */
    private val listener: InterstitialAdListener = InterstitialAdListener(this)
    /**
     * Paid impressions go through the companion's registerImpression so that revenue reaches the
     * base class.
     */
    private val revenueListener = MaxAdRevenueListener { ad -> registerImpression(this@AppLovinInterstitial, ad) }

    override fun getMediationManager(): AMediationManager {
        return AppLovinMediationManager
    }

    override fun isAdReady(): Boolean {
        // This is false until load has created an ad that MAX reports as ready, and it is false
        // again after destroy clears the reference.
        return maxInterstitialAd?.isReady ?: false
    }

    override suspend fun load(parameters: AdLoadParameters) {
        if (placementName.isEmpty()) {
            // An empty placement cannot serve as an ad unit id, so the failure is reported at once
            // and AppLovin is never called.
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
        } else {
            // MAX needs an Activity, so any other context casts to null and the load fails.
            val activity = parameters.context as? Activity
            if (activity != null) {
                maxInterstitialAd = MaxInterstitialAd(
                    placementName,
                    activity
                ).apply {
                    // The listeners are attached before loadAd so that no callback from this load
                    // is missed.
                    setListener(listener)
                    setRevenueListener(revenueListener)
                    loadAd()
                }
            } else {
                onAdLoadFailed(MediationAdInfo(), " Context not available")
            }
        }
    }

    override suspend fun show(parameters: AdShowParameters) {
        val activity = parameters.context as? Activity
        if (activity != null) {
            maxInterstitialAd?.showAd(activity)
        } else {
            // Without an Activity, the failure is reported against the info of the currently
            // loaded ad, which the base class tracks.
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
        }
    }

    companion object {
        private fun registerImpression(interstitial: AppLovinInterstitial, ad: MaxAd) {
            // Revenue is always reported in USD, with the value MAX gives for the ad.
            interstitial.onAdImpressionRegistered(
                MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId),
                "USD",
                ad.revenue
            )
        }
    }

    // The AppLovin ad must be released on the main thread
    override suspend fun destroy() = withContext(Dispatchers.Main) {
        maxInterstitialAd?.destroy()
        // Clearing the reference makes isAdReady return false, and show does nothing until load
        // runs again.
        maxInterstitialAd = null
    }
}
