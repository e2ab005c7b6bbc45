/* Stand-in for the Google Mobile Ads SDK, not the real library: see README.md. */
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

/** A banner view: once loaded, it counts as displayed, so its impression is paid; a click opens it. */
class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""
    var adListener: AdListener = object : AdListener() {}
    var responseInfo: ResponseInfo? = null
        private set
    internal var adRequest: AdRequest? = null
    private var paidEventListener: OnPaidEventListener? = null
    private var destroyed = false

    init {
        setOnClickListener {
            adListener.onAdClicked()
            adListener.onAdOpened()
        }
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidEventListener = listener
    }

    fun loadAd(request: AdRequest) {
        adRequest = request
        serve(adUnitId, { response ->
            if (!destroyed) {
                responseInfo = response
                adListener.onAdLoaded()
                adListener.onAdImpression()
                paidEventListener?.onPaidEvent(impressionValue())
            }
        }, { error -> if (!destroyed) adListener.onAdFailedToLoad(error) })
    }

    fun destroy() {
        destroyed = true
    }
}
