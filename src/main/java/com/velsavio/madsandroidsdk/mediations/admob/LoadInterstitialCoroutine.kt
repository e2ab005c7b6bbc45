/*
 * Builds an AdMob interstitial request that carries consent extras from AdConsentSettings and
 * starts InterstitialAd.load, with the wrapper's placementName as ad unit and its loadCallback
 * receiving the result. Without a context, no request is made and a load failure is reported at
 * once.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters

internal class LoadInterstitialCoroutine(private val adLoadParameters: AdLoadParameters, private val ad: AdMobInterstitial) {
    operator fun invoke() {
        adLoadParameters.context?.let {
            // A null setting adds no key; gdprOptIn false gives npa "1", and ccpaOptOut true gives
            // rdp 1.
            val extras = Bundle()
            // "npa" = non-personalized ads, "rdp" = restricted data processing
            AdConsentSettings.gdprOptIn?.let { allowed ->
                extras.putString("npa", if (allowed) "0" else "1")
            }
            AdConsentSettings.ccpaOptOut?.let { restricted ->
                extras.putInt("rdp", if (restricted) 1 else 0)
            }
            val request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            InterstitialAd.load(it, ad.placementName, request, ad.loadCallback)
        } ?: run {
            ad.onAdLoadFailed(MediationAdInfo(), " Context not available")
        }
    }
}
