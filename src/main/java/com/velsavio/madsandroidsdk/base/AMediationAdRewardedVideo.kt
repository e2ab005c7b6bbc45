/*
 * Adds to the shared ad base a rewarded video's show and destroy steps, which each mediation
 * implements, and a reward hook that logs the reward and passes it to the listener given at
 * construction.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/**
 * A rewarded video: loaded, shown on an Activity, rewarding the user, then destroyed.
 */
abstract class AMediationAdRewardedVideo(placementName: String, private val adEventListener: IMediationAdRewardedVideoEventListener) :
    AMediationAd(placementName, adEventListener) {

    abstract suspend fun show(parameters: AdShowParameters)

    abstract suspend fun destroy()

    /**
     * Logs before notifying, so the reward shows in the log even if the listener throws.
     */
    fun onAdRewarded(adInfo: MediationAdInfo, rewardType: String, rewardAmount: Int) {
        logEvent("Rewarded: $rewardAmount $rewardType", adInfo)
        adEventListener.onAdRewarded(adInfo, rewardType, rewardAmount)
    }
}
