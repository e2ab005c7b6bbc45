package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.MediationAdInfo

/**
 * The events of one ad; the revenue of a paid impression is in units of the currency.
 */
interface IMediationAdEventListener {
    fun onAdLoaded(adInfo: MediationAdInfo)

    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String)

    fun onAdShown(adInfo: MediationAdInfo)

    fun onAdShowFailed(adInfo: MediationAdInfo, error: String)

    fun onAdClicked(adInfo: MediationAdInfo)

    fun onAdDismissed(adInfo: MediationAdInfo)

    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double)
}
