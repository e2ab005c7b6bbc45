package com.velsavio.madsandroidsdk.base

import android.view.View
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * A banner: its default size, background colour and refresh time, its view and auto refresh.
 */
abstract class AMediationAdBanner(placementName: String, private val adEventListener: IMediationAdBannerEventListener) :
    AMediationAd(placementName, adEventListener) {

    enum class BannerDefaults {
        PHONE,
        TABLET
    }

    /** The size the next load asks for */
    var bannerDefaultSize = BannerDefaults.PHONE

    /** ARGB colour behind the banner; null keeps the view's own */
    var backgroundColor: Long? = null
        private set

    /** Seconds between refreshes; null keeps the mediation's own */
    var refreshTime: Long? = null
        private set

    fun setBackgroundColor(color: Long) {
        backgroundColor = color
        setMediationBannerBackgroundColor()
    }

    fun setRefreshTime(seconds: Long) {
        refreshTime = seconds
        setMediationBannerRefreshTime()
    }

    abstract fun getBannerView(): View?

    abstract fun destroyBannerAd()

    abstract fun startAutoRefresh()

    abstract fun stopAutoRefresh()

    protected abstract fun setMediationBannerRefreshTime()

    protected abstract fun setMediationBannerBackgroundColor()

    fun onAdExpanded(adInfo: MediationAdInfo) {
        logEvent("Expanded", adInfo)
        adEventListener.onAdExpanded(adInfo)
    }

    fun onAdCollapsed(adInfo: MediationAdInfo) {
        logEvent("Collapsed", adInfo)
        adEventListener.onAdCollapsed(adInfo)
    }
}
