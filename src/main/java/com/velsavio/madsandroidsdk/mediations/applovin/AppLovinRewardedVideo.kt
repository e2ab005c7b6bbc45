/*
 * Adapts an AppLovin MAX rewarded ad to the AMediationAdRewardedVideo base and keeps one
 * MaxRewardedAd reference. load obtains the ad for the placement name, attaches this wrapper's
 * callback and revenue listeners, and starts loading. Events then flow back through
 * RewardedAdListener, including the reward grant. show needs an Activity and passes the placement
 * name and optional custom data to MAX. destroy releases the ad and clears the reference.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLovinRewardedVideo(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener) :
    AMediationAdRewardedVideo(placementName, adEventListener) {
    private var maxRewardedAd: MaxRewardedAd? = null
    /**
     * A single listener is reused for each ad that load obtains, and it routes every event back to
     * this wrapper.
     */
    private val listener: RewardedAdListener = RewardedAdListener(this)
    /**
     * Revenue events go through the companion's registerImpression so that paid impressions reach
     * the base class.
     */
    private val revenueListener = MaxAdRevenueListener { ad -> registerImpression(this@AppLovinRewardedVideo, ad) }

    override fun getMediationManager(): AMediationManager {
        return AppLovinMediationManager
    }

    override fun isAdReady(): Boolean {
        // This stays false until a loaded ad is ready, and it returns to false once destroy has
        // cleared the reference.
        return maxRewardedAd?.isReady ?: false
    }

    override suspend fun load(parameters: AdLoadParameters) {
        if (placementName.isEmpty()) {
            // With an empty placement there is no ad unit id, so the failure is reported without
            // calling AppLovin.
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
        } else {
            val activity = parameters.context as? Activity
            if (activity != null) {
                // The ad comes from MaxRewardedAd.getInstance rather than a constructor, and the
                // listeners are set before loadAd so that this load's callbacks reach the wrapper.
                maxRewardedAd = MaxRewardedAd.getInstance(placementName, activity).apply {
                    setListener(listener)
                    setRevenueListener(revenueListener)
                    loadAd()
                }
            } else {
                // Only an Activity is accepted, and any other context fails the load at once.
                onAdLoadFailed(MediationAdInfo(), " Context not available")
            }
        }
    }

    override suspend fun show(parameters: AdShowParameters) {
        val activity = parameters.context as? Activity
        if (activity != null) {
            // The first custom parameter value is passed to AppLovin as custom data
            maxRewardedAd?.showAd(placementName, parameters.customParameters?.values?.firstOrNull(), activity)
        } else {
            // Without an Activity, the show failure uses the info of the currently loaded ad,
            // which the base class keeps.
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
        }
    }

    companion object {
        private fun registerImpression(rewardedVideo: AppLovinRewardedVideo, ad: MaxAd) {
            // Revenue is always labelled USD and uses the revenue value MAX reports for the ad.
            rewardedVideo.onAdImpressionRegistered(
                MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId),
                "USD",
                ad.revenue
            )
        }
    }

    // The AppLovin ad must be released on the main thread
    override suspend fun destroy() = withContext(Dispatchers.Main) {
        maxRewardedAd?.destroy()
        // After the reference is cleared, isAdReady is false and show does nothing until load runs
        // again.
        maxRewardedAd = null
    }
}
