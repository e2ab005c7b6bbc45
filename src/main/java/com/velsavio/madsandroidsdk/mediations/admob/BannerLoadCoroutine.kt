package com.velsavio.madsandroidsdk.mediations.admob

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters

/* Body of the coroutine that creates and loads the banner AdView */
internal class BannerLoadCoroutine(val parameters: AdLoadParameters, val banner: BannerAd) {

    fun execute() {
        // Without a context the failure is reported with empty info and no AdView is created.
        val context = parameters.context ?: run {
            banner.onAdLoadFailed(
                MediationAdInfo(),
                " Context not available"
            )
            return
        }

        // create the adView
        val adView = AdView(context)

        // Apply the background color, if one is set
        banner.backgroundColor?.let {
            adView.setBackgroundColor(it.toInt())
        }

        // Size from the "bannerDefaultSize"
        when (banner.bannerDefaultSize) {
            // Phone gets BANNER (320x50) and tablet gets LEADERBOARD (728x90). Any other value
            // leaves adSize unset.
            AMediationAdBanner.BannerDefaults.PHONE -> {
                adView.adSize = AdSize.BANNER
            }
            AMediationAdBanner.BannerDefaults.TABLET -> {
                adView.adSize = AdSize.LEADERBOARD
            }
            else ->{ }
        }

        // Set placement ID and Event listeners
        adView.adUnitId = banner.placementName
        // This listener reads banner.adView for response info, so it depends on the assignment at
        // the end of execute().
        adView.adListener = banner.adListener
        adView.setOnPaidEventListener(banner.paidEventListener)
    
        val adRequestBuilder = AdRequest.Builder()
        val extrasBundle = Bundle()

        // Apply the stored consent status
        AdConsentSettings.gdprOptIn?.let {
            // "npa" "1" asks for non-personalized ads when the user did not opt in. It is omitted
            // when no GDPR choice is stored.
            extrasBundle.putString("npa", if (it) "0" else "1")
        }
        AdConsentSettings.ccpaOptOut?.let {
            // "rdp" 1 requests restricted data processing. It is omitted when no CCPA choice is
            // stored.
            extrasBundle.putInt("rdp", if(it) 1 else 0)
        }

        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)

        val adRequest = adRequestBuilder.build()
        adView.loadAd(adRequest)

        // Store the AdView on the banner.
        banner.adView = adView
    }
}
