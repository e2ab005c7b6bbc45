/*
 * Starts a rewarded ad load through the AdMob SDK for an AdMobRewardedVideo. The placement name is
 * passed as the ad unit and the owner's adLoadCallback is passed as the callback. The request
 * carries consent extras built from AdConsentSettings. With no context, the load fails at once
 * with an empty MediationAdInfo.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters

internal class RewardedAdLoader(
    private val loadParameters: AdLoadParameters,
    private val rewardedVideo: AdMobRewardedVideo
) {
    operator fun invoke() {
        (loadParameters.context ?: run {
            // Returns from invoke, so RewardedAd.load is never reached.
            rewardedVideo.onAdLoadFailed(MediationAdInfo(), " Context not available")
            return
        }).let {
            RewardedAd.load(
                it,
                rewardedVideo.placementName,
                getAdRequest(),
                rewardedVideo.adLoadCallback
            )
        }
    }

    // Consent extras for the AdMob adapter: "npa" (non-personalized ads) and "rdp" (restricted data processing)
    private fun getAdRequest() = AdRequest.Builder().addNetworkExtrasBundle(
        AdMobAdapter::class.java,
        Bundle().apply {
            // A null setting leaves its key out. For example, gdprOptIn false gives npa "1", and a
            // null ccpaOptOut adds no rdp key.
            AdConsentSettings.gdprOptIn?.let { putString("npa", if (it) "0" else "1") }
            AdConsentSettings.ccpaOptOut?.let { putInt("rdp", if (it) 1 else 0) }
        }
    ).build()
}
