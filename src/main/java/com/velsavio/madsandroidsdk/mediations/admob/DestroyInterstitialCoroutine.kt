package com.velsavio.madsandroidsdk.mediations.admob

class DestroyInterstitialCoroutine(val adMobInterstitial: AdMobInterstitial) {
    /**
     * Returns null when no ad is held. Callbacks are detached before the reference is dropped, so
     * late events stop reaching this wrapper.
     */
    fun execute(): Unit? {
        return adMobInterstitial.interstitialAd?.let {
            it.fullScreenContentCallback = null
            it.onPaidEventListener = null
            adMobInterstitial.interstitialAd = null
        }
    }
}
