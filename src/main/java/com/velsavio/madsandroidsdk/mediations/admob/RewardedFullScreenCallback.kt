/*
 * Forwards AdMob full-screen events for a rewarded ad to its owner, each tagged with the owner's
 * currentLoadedAdInfo. Show failures are reported with the text from AdMobErrors.describeAdError.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedFullScreenCallback(private val owner: AdMobRewardedVideo) :
    FullScreenContentCallback() {
    override fun onAdClicked() {
        owner.onAdClicked(owner.currentLoadedAdInfo)
    }

    override fun onAdDismissedFullScreenContent() {
        // The ad is dropped before the dismissal is reported, so a dismissed ad cannot be shown
        // again.
        owner.rewardedAd = null
        owner.onAdDismissed(owner.currentLoadedAdInfo)
    }

    /**
     * The held ad is left in place here; only dismissal clears it.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        owner.onAdShowFailed(owner.currentLoadedAdInfo, AdMobErrors.describeAdError(adError))
    }

    override fun onAdShowedFullScreenContent() {
        owner.onAdShown(owner.currentLoadedAdInfo)
    }
}
