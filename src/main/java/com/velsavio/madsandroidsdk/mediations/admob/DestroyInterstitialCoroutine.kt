package com.velsavio.madsandroidsdk.mediations.admob

internal class DestroyInterstitialCoroutine(val adMobInterstitial: AdMobInterstitial) {
    /**
     * Does nothing when no ad is held. Callbacks are detached before the reference is dropped, so
     * late events stop reaching this wrapper.
     */
    operator fun invoke() {
        adMobInterstitial.interstitialAd?.let {
            it.fullScreenContentCallback = null
            it.onPaidEventListener = null
            adMobInterstitial.interstitialAd = null
        }
    }
}
