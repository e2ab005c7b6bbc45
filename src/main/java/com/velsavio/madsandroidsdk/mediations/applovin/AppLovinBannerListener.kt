package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo

/**
 * AppLovinBannerListener.kt - AppLovin Listener for AppLovin SDK Banner Ad Events.
 *
 * Implements MaxAdViewAdListener, a listener for when the Ad is loaded, opened, or closed.
 *
 */
internal class AppLovinBannerListener(private val bannerAd: AppLovinBannerAd): MaxAdViewAdListener {

    /**
     * Called when the AppLovin SDK fails to load an ad.
     *
     * @param placementName - Placement Name of the Ad Load that failed.
     * @param error - Details of why the mediation loading an Ad failed.
     */
    override fun onAdLoadFailed(placementName: String, error: MaxError) {
        // A load failure has no MaxAd, so empty adapter info is reported and placementName is not
        // used.
        bannerAd.onAdLoadFailed(MediationAdInfo(), error.message)
    }

    /**
     * Called when the ad finished loading from the AppLovin SDK.
     *
     * @param ad - Details about the ad that got loaded.
     */
    override fun onAdLoaded(ad: MaxAd) {
        // Every callback builds MediationAdInfo in the same field order, so events for one ad
        // report matching info.
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        bannerAd.onAdLoaded(mediationInfo)
    }

    /**
     * Called when a banner ad has been clicked.
     *
     * @param ad - Details about the ad that has been clicked.
     */
    override fun onAdClicked(ad: MaxAd) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        bannerAd.onAdClicked(mediationInfo)
    }

    /**
     * Called when a banner ad is displayed.
     *
     * @param ad - Details about the ad that is displayed.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        // AppLovin's "displayed" is reported to MAds as "shown".
        bannerAd.onAdShown(mediationInfo)
    }

    /**
     * Called when a banner ad failed to display.
     *
     * @param ad - Details about the ad that failed to be displayed.
     * @param error - Details about why the mediation failed to displayed the ad.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        bannerAd.onAdShowFailed(mediationInfo, error.message)
    }

    /**
     * Called when a banner ad was hidden.
     *
     * @param ad - Details about the ad that has been hidden.
     */
    override fun onAdHidden(ad: MaxAd) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        // AppLovin's "hidden" is reported to MAds as "dismissed".
        bannerAd.onAdDismissed(mediationInfo)
    }

    /**
     * Called when a banner ad was expanded (Optional callback for AppLovin Mediation).
     *
     * @param ad - Details about the ad that has been expanded.
     */
    override fun onAdExpanded(ad: MaxAd) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        bannerAd.onAdExpanded(mediationInfo)
    }

    /**
     * Called when a banner ad was collapsed (Optional callback for AppLovin Mediation).
     *
     * @param ad - Details about the ad that has been collapsed.
     */
    override fun onAdCollapsed(ad: MaxAd) {
        val mediationInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
        bannerAd.onAdCollapsed(mediationInfo)
    }
}
