/*
 * Forms the common base of the mediation ads: subclasses supply the manager, readiness and
 * loading, and call the on... methods as their network reports events. Each event is logged at
 * DEBUG with a placement string built from the manager's mediation name, the placement and the ad
 * info, then forwarded to the game's listener. A successful load also records the ad's info before
 * anything else.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * What banners, interstitials and rewarded videos share: the placement, the game's listener, the
 * info of the ad loaded last, and the events, logged and passed on to the listener.
 */
abstract class AMediationAd(val placementName: String, private val adEventListener: IMediationAdEventListener) {

    /** The info of the ad loaded last; empty before the first load. */
    var currentLoadedAdInfo = MediationAdInfo()
        /**
         * Only onAdLoaded writes it, so a failed load leaves the previous ad's info in place.
         */
        private set

    /**
     * Null is allowed, in which case the log shows null where the mediation name goes.
     */
    abstract fun getMediationManager(): AMediationManager?

    abstract fun isAdReady(): Boolean

    abstract suspend fun load(parameters: AdLoadParameters)

    /**
     * With mediation name M, placement main-menu-banner, network N and placement id P, this gives
     * "M - Placement: main-menu-banner - Network: N - Network Placement: P".
     */
    fun getCompletePlacementForLog(adInfo: MediationAdInfo) =
        "${getMediationManager()?.mediation?.mediationName} - Placement: $placementName - Network: ${adInfo.network} - Network Placement: ${adInfo.placementId}"

    protected fun logEvent(event: String, adInfo: MediationAdInfo) =
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - ${javaClass.simpleName} - $event - ${getCompletePlacementForLog(adInfo)}")

    fun onAdLoaded(adInfo: MediationAdInfo) {
        // The info is stored before the listener is called, so a listener that reads
        // currentLoadedAdInfo already sees the new ad.
        currentLoadedAdInfo = adInfo
        logEvent("Loaded", adInfo)
        adEventListener.onAdLoaded(adInfo)
    }

    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        logEvent("Load Failed:$error", adInfo)
        adEventListener.onAdLoadFailed(adInfo, error)
    }

    fun onAdShown(adInfo: MediationAdInfo) {
        logEvent("Shown", adInfo)
        adEventListener.onAdShown(adInfo)
    }

    fun onAdShowFailed(adInfo: MediationAdInfo, error: String) {
        logEvent("Show Failed:$error", adInfo)
        adEventListener.onAdShowFailed(adInfo, error)
    }

    fun onAdClicked(adInfo: MediationAdInfo) {
        logEvent("Clicked", adInfo)
        adEventListener.onAdClicked(adInfo)
    }

    fun onAdDismissed(adInfo: MediationAdInfo) {
        logEvent("Dismissed", adInfo)
        adEventListener.onAdDismissed(adInfo)
    }

    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) {
        // The log puts revenue before currency, e.g. "Paid Impression: 0.002 USD".
        logEvent("Paid Impression: $revenue $currency", adInfo)
        adEventListener.onAdImpressionRegistered(adInfo, currency, revenue)
    }
}
