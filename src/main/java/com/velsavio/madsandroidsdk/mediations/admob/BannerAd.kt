/*
 * Wraps an AdMob AdView as a banner for the mediation base class. load switches to the main
 * thread, destroys any earlier view, then hands this instance to BannerLoadCoroutine. Readiness
 * and the exposed view both come straight from adView, so a null adView means not ready and no
 * view. Paid events reach onPaidEventReceived through paidEventListener and become impression
 * reports. The refresh hooks do nothing here.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.view.View
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BannerAd(
    placementName: String,
    adEventListener: IMediationAdBannerEventListener
) : AMediationAdBanner(placementName, adEventListener) {
    var adView: AdView? = null
    override fun getMediationManager(): AMediationManager { return AdMobMediationManager }
    val adListener = BannerAdListener(this)
    val paidEventListener = OnPaidEventListener { adValue -> onPaidEventReceived(adValue) }
    override fun isAdReady(): Boolean { return adView != null }
    override fun getBannerView(): View? { return adView }
    /**
     * The paid listener is detached before destroy so no revenue event arrives for a destroyed
     * view; with adView already null every step does nothing.
     */
    override fun destroyBannerAd() { adView?.setOnPaidEventListener(null); adView?.destroy(); adView = null }
    override fun startAutoRefresh() {}
    override fun stopAutoRefresh() {}
    override fun setMediationBannerRefreshTime() {}
    override fun setMediationBannerBackgroundColor() { this.backgroundColor?.toInt()?.let { adView?.setBackgroundColor(it) } }
    /**
     * The AdView of an earlier load is destroyed and cleared first, so isAdReady is false while the
     * load runs; both run on the main thread.
     */
    override suspend fun load(loadParameters: AdLoadParameters) { withContext(
        Dispatchers.Main) { destroyBannerAd(); BannerLoadCoroutine(loadParameters, this@BannerAd).execute() } }
    /**
     * Tags the revenue with the loaded adapter's class name and source ids, or an empty
     * MediationAdInfo without response info; valueMicros 1_500_000 is reported as 1.5.
     */
    private fun onPaidEventReceived(adValue: AdValue) {
        val responseInfo = adView?.responseInfo
        val adInfo = if (responseInfo != null) {
            MediationAdInfo(
                responseInfo.mediationAdapterClassName,
                responseInfo.loadedAdapterResponseInfo?.adSourceId,
                responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId
            )
        } else MediationAdInfo()
        // valueMicros is reported in micros of the currency unit
        onAdImpressionRegistered(adInfo, adValue.currencyCode, adValue.valueMicros / 1_000_000.0)
    }
}
