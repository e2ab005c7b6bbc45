/*
 * Forwards AdMob banner AdView callbacks to the owning BannerAd. Each forwarded event carries a
 * MediationAdInfo built from the view's response info: the adapter class name as network, plus the
 * loaded source id and instance id. When the view or its response info is null, an empty
 * MediationAdInfo is sent instead, and impression events are not forwarded.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.velsavio.madsandroidsdk.base.MediationAdInfo

internal class BannerAdListener(val bannerAd: BannerAd) : AdListener() {
    override fun onAdClicked() {
       // adView is null before BannerLoadCoroutine assigns it and after a failed load, and
       // responseInfo may be null, so either case falls back to MediationAdInfo().
       val info = bannerAd.adView?.responseInfo
        bannerAd.onAdClicked(
            if (info != null) {
                MediationAdInfo(
                    network = info.mediationAdapterClassName,
                    networkId = info.loadedAdapterResponseInfo?.adSourceId,
                    placementId = info.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            }
            else MediationAdInfo()
        )
    }

    /**
     * AdMob's close event is reported as a dismissal.
     */
    override fun onAdClosed() {
        val info = bannerAd.adView?.responseInfo
        bannerAd.onAdDismissed(
            if (info != null) {
                MediationAdInfo(
                    network = info.mediationAdapterClassName,
                    networkId = info.loadedAdapterResponseInfo?.adSourceId,
                    placementId = info.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            }
            else MediationAdInfo()
        )
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // The view is cleared first, so later callbacks see no view from the failed load. The
        // failure reports currentLoadedAdInfo rather than response info.
        bannerAd.adView = null
        bannerAd.onAdLoadFailed(
            bannerAd.currentLoadedAdInfo,
            AdMobErrors.describeAdError(adError)
        )
    }
    override fun onAdImpression() {
        /// not applicable.
    }
    override fun onAdLoaded() {
        val info = bannerAd.adView?.responseInfo
        bannerAd.onAdLoaded(
            if (info != null) {
                MediationAdInfo(
                    network = info.mediationAdapterClassName,
                    networkId = info.loadedAdapterResponseInfo?.adSourceId,
                    placementId = info.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            }
            else MediationAdInfo()
        )
    }

    /**
     * AdMob's open event is reported as the ad being shown.
     */
    override fun onAdOpened() {
        val info = bannerAd.adView?.responseInfo
        bannerAd.onAdShown(
            if (info != null) {
                MediationAdInfo(
                    network = info.mediationAdapterClassName,
                    networkId = info.loadedAdapterResponseInfo?.adSourceId,
                    placementId = info.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            }
            else MediationAdInfo()
        )
    }

}
