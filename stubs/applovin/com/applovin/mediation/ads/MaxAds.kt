/* Stand-in for the AppLovin SDK (MAX), not the real library: see README.md. */
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

private val mainHandler = Handler(Looper.getMainLooper())

/** Revenue of one impression at the stand-in's 1.50 USD eCPM */
private const val IMPRESSION_REVENUE = 0.0015

/**
 * What MAX answers a load with on the main thread: an ad of the AppLovin network, or an error for an empty ad unit id.
 */
private fun serve(adUnitId: String, listener: MaxAdListener?, onLoaded: (MaxAd) -> Unit) = mainHandler.post {
    if (adUnitId.isEmpty()) {
        listener?.onAdLoadFailed(adUnitId, MaxError(-5001, "No ad unit id"))
    } else {
        val ad = MaxAd("AppLovin", "$adUnitId-placement", adUnitId, IMPRESSION_REVENUE)
        onLoaded(ad)
        listener?.onAdLoaded(ad)
    }
}

/** A banner: shown once loaded, reloaded every refresh time while auto refresh is on; a click expands it, then it collapses. */
class MaxAdView(private val adUnitId: String, activity: Activity) : FrameLayout(activity) {
    internal val extraParameters = mutableMapOf<String, String>()
    internal var isAutoRefreshing = true
        private set
    internal var placement: String? = null
        private set
    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null
    private val refresh = Runnable { loadAd() }

    init {
        setOnClickListener {
            loadedAd?.let { ad ->
                listener?.onAdClicked(ad)
                listener?.onAdExpanded(ad)
                mainHandler.post { listener?.onAdCollapsed(ad) }
            }
        }
    }

    fun setExtraParameter(key: String, value: String) { extraParameters[key] = value }
    fun setPlacement(placement: String) { this.placement = placement }
    fun setListener(listener: MaxAdViewAdListener) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }

    fun loadAd() {
        serve(adUnitId, listener) { ad ->
            loadedAd = ad
            mainHandler.post { revenueListener?.onAdRevenuePaid(ad) }
            scheduleRefresh()
        }
    }

    private fun scheduleRefresh() {
        mainHandler.removeCallbacks(refresh)
        if (isAutoRefreshing) {
            mainHandler.postDelayed(refresh, (extraParameters["ad_refresh_seconds"]?.toLong() ?: 30L) * 1000)
        }
    }

    fun startAutoRefresh() {
        isAutoRefreshing = true
        scheduleRefresh()
    }

    fun stopAutoRefresh() {
        isAutoRefreshing = false
        mainHandler.removeCallbacks(refresh)
    }

    fun destroy() {
        stopAutoRefresh()
        listener = null
        revenueListener = null
        loadedAd = null
    }
}

/** A full-screen ad, shown once: displayed, paid, (rewarded), then hidden when the user closes it. */
open class MaxFullscreenAd internal constructor(protected val adUnitId: String) {
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null

    val isReady: Boolean
        get() = loadedAd != null

    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }

    fun loadAd() = serve(adUnitId, adListener) { loadedAd = it }

    protected fun display(onDisplayed: (MaxAd) -> Unit = {}) {
        val ad = loadedAd
        mainHandler.post {
            if (ad == null) {
                adListener?.onAdDisplayFailed(MaxAd("AppLovin", "", adUnitId, 0.0), MaxError(-24, "The ad is not ready"))
            } else {
                loadedAd = null
                adListener?.onAdDisplayed(ad)
                revenueListener?.onAdRevenuePaid(ad)
                onDisplayed(ad)
                adListener?.onAdHidden(ad)
            }
        }
    }

    fun destroy() {
        adListener = null
        revenueListener = null
        loadedAd = null
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId) {
    fun setListener(listener: MaxAdListener) { this.adListener = listener }

    fun showAd(activity: Activity) = display()
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId) {
    internal var lastCustomData: String? = null
        private set

    fun setListener(listener: MaxRewardedAdListener) { this.adListener = listener }

    /** The reward is the ad unit's: one extra life for watching the ad to the end. */
    fun showAd(placement: String, customData: String?, activity: Activity) {
        lastCustomData = customData
        display { (adListener as? MaxRewardedAdListener)?.onUserRewarded(it, MaxReward("extra_life", 1)) }
    }

    companion object {
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        fun getInstance(adUnitId: String, activity: Activity) = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
