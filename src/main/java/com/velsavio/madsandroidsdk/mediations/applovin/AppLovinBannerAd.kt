package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * AppLovinBannerAd.kt - AppLovin Mediation Banner Ad class.
 *
 * Implements the logic to interact with AppLovin Mediation.
 * Implements the logic to load, and show Banner Ads from AppLovin Mediation.
 *
 *
 * Extends AMediationAdBanner, with the following high level tasks:
 *
 * - Reports Ad Load Events - It will load banner Ad from AppLovin Mediation, and will report any load events to MAds.
 * - Reports Ad Show Events - It will show banner Ad from AppLovin Mediation, and will report any show events to MAds.
 *
 * @param placementName - Banner Placement Name.
 * @param adEventListener - Banner Ad Callback.
 */
internal class AppLovinBannerAd(placementName: String, adEventListener: IMediationAdBannerEventListener): AMediationAdBanner(placementName, adEventListener) {

    /**
     * Mediation Manager for current instance.
     *
     * Returns the instance of AppLovinMediationManager (Mediation Manager for AppLovin).
     *
     * Used to get current Mediation and Mediation Version, when reporting information relative to the current instance.
     */
    override fun getMediationManager(): AMediationManager? =
        /**
         * Get the mediationManager for current instance.
         *
         * Returns the instance of AppLovinMediationManager (Mediation Manager for AppLovin).
         *
         * @return - Mediation Manager for current instance (AppLovinMediationManager).
         */
        AppLovinMediationManager

    /**
     * Used to load a new AppLovin Mediation banner ad.
     */
    private var adView: MaxAdView? = null

    /**
     * Used to observe banner ad events.
     */
    private val adListener = AppLovinBannerListener(this)

    /**
     * Used to observe banner ad revenue.
     */
    private val revenueListener = MaxAdRevenueListener { onAdRevenuePaid(this@AppLovinBannerAd, it) }

    /**
     * Destroys "securely" AppLovin's Banner view.
     *
     */
    @Synchronized
    override fun destroyBannerAd() {
        // Synchronized check-then-null, so a second call finds null and does nothing.
        if (adView != null) {
            adView!!.destroy()
            adView = null
        }
    }

    /**
     * Gets current loaded banner view that can be displayed on the app's view.
     *
     * @return View containing the Mediation Banner Ad, or null if not loaded.
     */
    override fun getBannerView(): View? {
        return adView
    }

    /**
     * Checks if the Banner Ad is in ready state to be shown (created and available in memory).
     *
     * @return - true if the Banner Ad is ready to be shown, or false otherwise.
     */
    override fun isAdReady(): Boolean {
        return adView != null
    }

    /**
     * Tries to load a Banner Ad from Mediation.
     *
     * @param parameters - Banner Ad Load parameters containing the activity.
     */
    override suspend fun load(parameters: AdLoadParameters) {
        // Rejected before any view is built; on any load failure the previous adView is left
        // unchanged.
        if (placementName.isEmpty()) {
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
            return
        }
        // MaxAdView needs an Activity; any other context fails the load instead of throwing.
        val activity = parameters.context as? Activity ?: run {
            onAdLoadFailed(MediationAdInfo(), " Context not available")
            return
        }
        // Exceptions from building or loading the view become a load failure rather than
        // propagating.
        try {
            // Create and Load the AppLovin Mediation Banner Ad
            val bannerAd = MaxAdView(placementName, activity)
            refreshTime?.apply {
                // The refresh time is applied here without the 10..120 check that
                // setMediationBannerRefreshTime uses.
                bannerAd.setExtraParameter("ad_refresh_seconds", this.toInt().toString())
            }
            backgroundColor?.let { bannerAd.setBackgroundColor(it.toInt()) }
            bannerAd.setPlacement(placementName)
            bannerAd.setListener(adListener)
            bannerAd.setRevenueListener(revenueListener)
            bannerAd.loadAd()
            // Stored right after loadAd() is called, so isAdReady() is true before onAdLoaded
            // arrives; the banner of an earlier load is destroyed first.
            destroyBannerAd()
            adView = bannerAd
        }
        catch (e: Exception) {
            onAdLoadFailed(MediationAdInfo(), " Unable to load the Ad from the Mediation. - Error: " + e.message)
        }
    }

    /**
     * Sets the refresh time for the AppLovin Banner Ad.
     */
    override fun setMediationBannerRefreshTime() {
        refreshTime?.apply {
            val refreshSeconds = this.toInt()
            // Check and set refresh
            if (refreshSeconds in 10..120) {
                adView?.setExtraParameter(
                    "ad_refresh_seconds",
                    refreshSeconds.toString()
                )
            }
            else {
                MediationUtils.logFromMessages(
                    LogLevel.DEBUG,
                    LogMessages.INVALIDREFRESHTIME,
                    getCompletePlacementForLog(currentLoadedAdInfo)
                )
            }
        }
    }

    /**
     * Sets the background color of the Banner container.
     *
     */
    override fun setMediationBannerBackgroundColor() {
        backgroundColor?.apply {
            adView?.setBackgroundColor(this.toInt())
        }
    }

    /**
     * Start Auto-refresh for current Banner Ad.
     *
     */
    override fun startAutoRefresh() {
        // Does nothing when no view is loaded.
        adView?.startAutoRefresh()
    }

    /**
     * Stops the Auto-refresh for current Banner Ad.
     *
     */
    override fun stopAutoRefresh() {
        // The extra parameter is set before stopping so the pause takes effect at once rather than
        // at the next refresh.
        adView?.let {
            // Allow pausing auto refresh immediately
            it.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            // Stop auto refresh
            it.stopAutoRefresh()
        }
    }

    /**
     * Used by AppLovin when a revenue from the placement was paid to the developer.
     *
     * Once called, AppLovin showed the Ad, and it triggered a revenue event. It will report the revenue event to MAds.
     *
     * @param bannerAd - Banner Ad where the Revenue event happened.
     * @param revenueInfo - Revenue Event Details.
     */
    companion object {
        private fun onAdRevenuePaid(bannerAd: AppLovinBannerAd, revenueInfo: MaxAd) {
            // Report Revenue Paid
            val mediationInfo = MediationAdInfo(
                revenueInfo.networkName,
                revenueInfo.networkPlacement,
                revenueInfo.adUnitId
            )
            // MaxAd revenue is passed on unscaled and always labelled USD, unlike the AdMob path,
            // which divides micros by 1E06.
            bannerAd.onAdImpressionRegistered(
                mediationInfo,
                "USD",
                revenueInfo.revenue
            )
        }
    }
}
