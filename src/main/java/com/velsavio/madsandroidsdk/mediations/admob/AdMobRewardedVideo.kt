package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AdMobRewardedVideo.kt - AdMob Rewarded Ad Mediation class.
 *
 * Implements the logic to interact with AdMob Mediation.
 * Implements the logic to load, and show Rewarded Ads from AdMob Mediation.
 *
 *
 * Extends AMediationAdRewardedVideo, with the following high level tasks:
 *  - Reports Ad Load Events - It will load rewarded video Ad from AdMob Mediation, and will report any load events to MAds.
 *  - Reports Ad Show Events - It will show rewarded video Ad from AdMob Mediation, and will report any show events to MAds.
 *
 * @param placementName - Rewarded video Placement Name.
 * @param adEventListener - Rewarded video Ad Callback.
 */
class AdMobRewardedVideo(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener):
    AMediationAdRewardedVideo(placementName, adEventListener) {
    /**
     * Mediation Manager for current instance.
     *
     * Returns the instance of AdMobMediationManager (Mediation Manager for AdMob).
     *
     * Used to get current Mediation and Mediation Version, when reporting information relative to the current instance.
     */
    override fun getMediationManager(): AMediationManager? =
        /**
         * Get the mediationManager for current instance.
         *
         * Returns the instance of AdMobMediationManager (Mediation Manager for AdMob).
         *
         * @return - Mediation Manager for current instance (AdMobMediationManager).
         */
        AdMobMediationManager

    /**
     * Current AdMob Mediation Rewarded Ad, set once it is loaded and ready to be presented.
     */
    internal var rewardedAd: RewardedAd? = null

    /**
     * Default value and AdMob Rewarded Ad listener handlers.
     */
    companion object {
        /**
         * Declared here but not read by any of the listener handlers below.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Reports the paid event of the current Rewarded Ad as a registered impression.
         *
         * @param rewardedVideo - Rewarded Ad where the paid event happened.
         * @param adValue - Paid event value.
         */
        private fun onPaidEventRevenue(rewardedVideo: AdMobRewardedVideo, adValue: AdValue) {
            // Reads from whichever ad is currently held; after load() clears rewardedAd, a late
            // paid event falls back to an empty MediationAdInfo.
            val responseInfo = rewardedVideo.rewardedAd?.responseInfo
            // The value is then converted from micros by dividing by 1E06, e.g. 1,500,000 micros
            // reports as 1.5 in adValue.currencyCode.
            val mediationInfo = if (responseInfo != null) {
                MediationAdInfo(
                    responseInfo.mediationAdapterClassName,
                    responseInfo.loadedAdapterResponseInfo?.adSourceId,
                    responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            } else {
                // The impression is still reported without adapter details, so no paid event is
                // dropped for lack of response info.
                MediationAdInfo()
            }
            // Value is reported in micros
            rewardedVideo.onAdImpressionRegistered(mediationInfo, adValue.currencyCode, adValue.valueMicros / 1E06)
        }

        /**
         * Reports the reward earned by the user on the current Rewarded Ad.
         *
         * @param rewardedVideo - Rewarded Ad where the reward was earned.
         * @param rewardItem - Reward details.
         */
        private fun onUserEarnedReward(rewardedVideo: AdMobRewardedVideo, rewardItem: RewardItem) {
            // Same adapter lookup as the paid event; the reward is reported even when no response
            // info is available.
            val responseInfo = rewardedVideo.rewardedAd?.responseInfo
            val mediationInfo = if (responseInfo != null) {
                MediationAdInfo(
                    responseInfo.mediationAdapterClassName,
                    responseInfo.loadedAdapterResponseInfo?.adSourceId,
                    responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            } else {
                MediationAdInfo()
            }
            // Type and amount are forwarded exactly as AdMob gives them, with no scaling or
            // validation.
            rewardedVideo.onAdRewarded(mediationInfo, rewardItem.type, rewardItem.amount)
        }
    }

    /**
     * Used to observe Rewarded single loaded ad.
     */
    internal val adLoadCallback = RewardedLoadCallback(this@AdMobRewardedVideo)

    /**
     * Used to answer to all single rewarded ad events.
     */
    internal val fullScreenCallback = RewardedFullScreenCallback(this@AdMobRewardedVideo)

    /**
     * Used to listen when the rewarded video Ad was paid.
     */
    internal val paidEventListener = OnPaidEventListener { onPaidEventRevenue(this@AdMobRewardedVideo, it) }

    /**
     * Used to listen when the rewarded video completed (viewed) and the reward should be granted to the user.
     */
    internal val rewardListener = OnUserEarnedRewardListener { onUserEarnedReward(this@AdMobRewardedVideo, it) }

    /**
     * Destroys Current AdMob Rewarded Ad.
     */
    override suspend fun destroy() {
        // RewardedAdCleaner runs on the main thread; the caller suspends until it returns.
        withContext(Dispatchers.Main) {
            RewardedAdCleaner(this@AdMobRewardedVideo)()
        }
    }


    /**
     * Checks if the Rewarded Ad is in ready state to be shown (AdShow).
     *
     * Validates if the Rewarded is not NULL, meaning it is ready and loaded.
     *
     * @return - true if the Rewarded Ad is ready to be shown, or false otherwise.
     */
    override fun isAdReady(): Boolean {
        // Only means a RewardedAd reference is held; load() clears it first, so readiness is false
        // until a new ad is stored.
        return rewardedAd != null
    }

    /**
     * Tries to load a Rewarded Ad from Mediation.
     *
     * @param parameters - Rewarded Ad Load parameters containing the activity.
     */
    override suspend fun load(parameters: AdLoadParameters) {
        // Cleared on the caller's thread before switching to Main, so isAdReady() is false for the
        // whole load.
        rewardedAd = null
        withContext(Dispatchers.Main) {
            RewardedAdLoader(parameters, this@AdMobRewardedVideo)()
        }
    }

    /**
     * Tries to show the current AdMob Mediation Rewarded Ad.
     *
     * @param parameters - Rewarded Ad Show parameters containing the activity.
     */
    override suspend fun show(parameters: AdShowParameters) {
        // RewardedAdShower runs on the main thread, like load and destroy.
        withContext(Dispatchers.Main) {
            RewardedAdShower(parameters, this@AdMobRewardedVideo)()
        }
    }
}
