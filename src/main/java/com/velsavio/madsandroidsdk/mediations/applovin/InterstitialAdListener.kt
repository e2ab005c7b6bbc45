/*
 * Turns AppLovin MAX interstitial callbacks into lifecycle calls on the AppLovinInterstitial that
 * owns this listener. Each callback that carries a MaxAd copies its network name, network
 * placement and ad unit id into a new MediationAdInfo, so the owner always sees the same ad
 * description.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class InterstitialAdListener(private val interstitialAd: AppLovinInterstitial) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        interstitialAd.onAdLoaded(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    /**
     * No ad exists when loading fails, so an empty MediationAdInfo and the MAX error message are
     * passed on, and the placementName argument is dropped.
     */
    override fun onAdLoadFailed(placementName: String, error: MaxError) {
        interstitialAd.onAdLoadFailed(MediationAdInfo(), error.message)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        interstitialAd.onAdShown(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    /**
     * MAX reports the closing of the ad as hidden, and it reaches the owner as a dismissal.
     */
    override fun onAdHidden(ad: MaxAd) {
        interstitialAd.onAdDismissed(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    override fun onAdClicked(ad: MaxAd) {
        interstitialAd.onAdClicked(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        interstitialAd.onAdShowFailed(MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId), error.message)
    }
}
