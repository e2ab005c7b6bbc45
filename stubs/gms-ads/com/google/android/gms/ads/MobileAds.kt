/* Stand-in for the Google Mobile Ads SDK, not the real library: see README.md. */
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal val mainHandler = Handler(Looper.getMainLooper())

object MobileAds {
    private var requestConfiguration = RequestConfiguration.Builder().build()

    /** Reports complete on the main thread, with the AdMob adapter ready. */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        mainHandler.post {
            listener.onInitializationComplete(InitializationStatus(mapOf(AdMobAdapter::class.java.name to "READY")))
        }
    }

    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    /** Logs that the inspector opened, then reports it closed with no error. */
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        Log.i("MobileAds", "Ad Inspector opened")
        // The Google Mobile Ads SDK opens the Ad Inspector screen and reports it closed only when
        // the user leaves it.
        mainHandler.post { listener.onAdInspectorClosed(null) }
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int,
    val testDeviceIds: List<String>
) {
    fun toBuilder() = Builder()
        .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
        .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
        .setTestDeviceIds(testDeviceIds)

    class Builder {
        private var childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var underAge = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
        private var deviceIds = listOf<String>()

        fun setTagForChildDirectedTreatment(tag: Int) = apply { childDirected = tag }
        fun setTagForUnderAgeOfConsent(tag: Int) = apply { underAge = tag }
        fun setTestDeviceIds(ids: List<String>) = apply { deviceIds = ids.toList() }
        fun build() = RequestConfiguration(childDirected, underAge, deviceIds)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extras[adapterClass]

    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = apply { extras[adapterClass] = networkExtras }
        fun build() = AdRequest(extras.toMap())
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val LEADERBOARD = AdSize(728, 90)
    }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null)

class LoadAdError(code: Int, message: String, domain: String, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain)

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdapterResponseInfo(val adSourceId: String, val adSourceInstanceId: String)

/** Which adapter served an ad */
class ResponseInfo(val mediationAdapterClassName: String?, val loadedAdapterResponseInfo: AdapterResponseInfo?)

class AdValue(val precisionType: Int, val valueMicros: Long, val currencyCode: String)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

/** A full-screen ad, shown once: shown, paid, (rewarded), then dismissed when the user closes it. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    protected fun play(beforeDismissed: () -> Unit = {}) {
        // Shows, pays and dismisses in one main-thread task with no screen shown; the Google
        // Mobile Ads SDK shows a full-screen activity and dismisses only when the user closes it.
        mainHandler.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
            onPaidEventListener?.onPaidEvent(impressionValue())
            beforeDismissed()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

/** What a load answers on the main thread: the AdMob adapter's response, or an error for an empty ad unit id. */
internal fun serve(adUnitId: String, onLoaded: (ResponseInfo) -> Unit, onFailed: (LoadAdError) -> Unit) {
    // Every request with a non-empty ad unit id is filled here; the Google Mobile Ads SDK fetches
    // over the network and can also fail, for instance with no fill.
    mainHandler.post {
        if (adUnitId.isEmpty()) {
            onFailed(LoadAdError(1, "Invalid request: the ad unit id is empty", "com.google.android.gms.ads", null))
        } else {
            onLoaded(ResponseInfo(AdMobAdapter::class.java.name, AdapterResponseInfo("admob", adUnitId)))
        }
    }
}

/** The value an impression earns: one per-mille of the stand-in's 1.50 USD eCPM */
internal fun impressionValue() = AdValue(1, 1_500, "USD")
