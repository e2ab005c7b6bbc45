/*
 * Turns AppLovin MAX rewarded-ad callbacks into lifecycle calls on the AppLovinRewardedVideo that
 * owns this listener. It handles the same events as the interstitial listener and adds a reward
 * callback. Every callback that carries a MaxAd builds a MediationAdInfo from its network name,
 * network placement and ad unit id, so the owner sees a consistent ad description from loading
 * through display, click, hiding and reward.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class RewardedAdListener(private val rewardedAd: AppLovinRewardedVideo) : MaxRewardedAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        rewardedAd.onAdLoaded(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    override fun onAdLoadFailed(placementName: String, error: MaxError) {
        // A failed load has no MaxAd, so an empty MediationAdInfo is passed along with the MAX
        // error message, and the placementName argument is not forwarded.
        rewardedAd.onAdLoadFailed(MediationAdInfo(), error.message)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        rewardedAd.onAdShown(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    /**
     * The closing of the ad arrives from MAX as hidden and is reported as a dismissal, separately
     * from any reward.
     */
    override fun onAdHidden(ad: MaxAd) {
        rewardedAd.onAdDismissed(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    override fun onAdClicked(ad: MaxAd) {
        rewardedAd.onAdClicked(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        rewardedAd.onAdShowFailed(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId), error.message)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // The label and amount of the reward are forwarded exactly as MAX granted them.
        rewardedAd.onAdRewarded(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId), reward.label, reward.amount)
    }
}
