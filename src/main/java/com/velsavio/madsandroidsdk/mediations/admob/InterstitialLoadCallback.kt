/*
 * Takes the result of InterstitialAd.load and records it on the AdMobInterstitial: success stores
 * the ad and reports onAdLoaded, failure clears it and reports onAdLoadFailed with the described
 * error. Both paths build MediationAdInfo from the response's adapter class name and loaded
 * adapter source ids, or use an empty MediationAdInfo when no response info exists.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

internal class InterstitialLoadCallback(val interstitial: AdMobInterstitial) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // Stored before onAdLoaded runs, so listeners reacting to the load already find the ad on
        // the wrapper.
        interstitial.interstitialAd = interstitialAd
        val responseInfo = interstitialAd.responseInfo
        interstitial.onAdLoaded(
            if (responseInfo != null) {
                MediationAdInfo(
                    responseInfo.mediationAdapterClassName,
                    responseInfo.loadedAdapterResponseInfo?.adSourceId,
                    responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            } else MediationAdInfo()
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Cleared so an ad from an earlier load is not kept after this load fails.
        interstitial.interstitialAd = null
        val responseInfo = error.responseInfo
        interstitial.onAdLoadFailed(
            if (responseInfo != null) {
                MediationAdInfo(
                    responseInfo.mediationAdapterClassName,
                    responseInfo.loadedAdapterResponseInfo?.adSourceId,
                    responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            } else MediationAdInfo(),
            AdMobErrors.describeAdError(error)
        )
    }
}
