/*
 * Forwards AdMob full-screen events for an interstitial to its AdMobInterstitial wrapper, tagging
 * each with the wrapper's currentLoadedAdInfo and turning show errors into text through
 * AdMobErrors.describeAdError.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class InterstitialFullScreenCallback(val adMobInterstitial: AdMobInterstitial): FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // The ad is dropped before onAdDismissed runs, so code reacting to the dismissal already
        // sees no held ad.
        adMobInterstitial.interstitialAd = null
        adMobInterstitial.onAdDismissed(adMobInterstitial.currentLoadedAdInfo)
    }
    override fun onAdShowedFullScreenContent() {
        adMobInterstitial.onAdShown(adMobInterstitial.currentLoadedAdInfo)
    }
    override fun onAdClicked() {
        adMobInterstitial.onAdClicked(adMobInterstitial.currentLoadedAdInfo)
    }
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adMobInterstitial.onAdShowFailed(adMobInterstitial.currentLoadedAdInfo, AdMobErrors.describeAdError(adError))
    }
}
