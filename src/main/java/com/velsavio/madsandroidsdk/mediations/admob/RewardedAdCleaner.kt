/*
 * Detaches the server-side options, the full-screen callback and the paid listener from a held
 * rewarded ad, then drops it. It does nothing when no ad is held.
 */
package com.velsavio.madsandroidsdk.mediations.admob

internal class RewardedAdCleaner(private val rewardedVideo: AdMobRewardedVideo) {
    operator fun invoke() = rewardedVideo.rewardedAd?.let {
        it.setServerSideVerificationOptions(null)
        it.fullScreenContentCallback = null
        it.onPaidEventListener = null
        rewardedVideo.rewardedAd = null
    }
}
