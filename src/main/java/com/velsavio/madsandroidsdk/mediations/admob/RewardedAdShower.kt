/*
 * Displays a loaded rewarded ad for an AdMobRewardedVideo. It first needs an Activity and a held
 * ad, and reports a show failure if either is missing. Before showing, it attaches server-side
 * verification options, the owner's full-screen callback and its paid listener. The reward
 * listener goes to show itself.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

internal class RewardedAdShower(
    private val showParameters: AdShowParameters,
    private val rewardedVideo: AdMobRewardedVideo
) {
    operator fun invoke() {
        val context = showParameters.context as? Activity ?: run {
            rewardedVideo.onAdShowFailed(
                rewardedVideo.currentLoadedAdInfo,
                " Context not available"
            )
            return
        }

        // The user id comes from AdMobMediationManager. The custom data is the first value in the
        // customParameters map's iteration order, or an empty string when the map is null or
        // empty.
        rewardedVideo.rewardedAd?.let { rewardedAd ->
            val verificationOptions = ServerSideVerificationOptions.Builder()
                .setUserId(AdMobMediationManager.getCurrentUserId())
                .setCustomData(showParameters.customParameters?.values?.firstOrNull() ?: "")
                .build()
            rewardedAd.setServerSideVerificationOptions(verificationOptions)
            rewardedAd.fullScreenContentCallback = rewardedVideo.fullScreenCallback
            rewardedAd.onPaidEventListener = rewardedVideo.paidEventListener
            // show returns Unit, so the elvis failure branch runs only when rewardedAd is null.
            rewardedAd.show(context, rewardedVideo.rewardListener)
        } ?: rewardedVideo.onAdShowFailed(
            rewardedVideo.currentLoadedAdInfo, " The ad is not ready to be displayed"
        )
    }
}
