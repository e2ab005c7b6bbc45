/* Stand-in for the Google Mobile Ads SDK, not the real library: see README.md. */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.serve

/** Shown once: shown, paid, then dismissed when the user closes it. */
class InterstitialAd private constructor(val responseInfo: ResponseInfo, internal val adRequest: AdRequest) : FullScreenAd() {
    fun show(activity: Activity) = play()

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            serve(adUnitId, { callback.onAdLoaded(InterstitialAd(it, request)) }, callback::onAdFailedToLoad)
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
