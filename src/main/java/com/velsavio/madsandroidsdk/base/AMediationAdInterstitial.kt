package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/**
 * A full-screen interstitial: loaded, then shown on an Activity, then destroyed.
 */
abstract class AMediationAdInterstitial(placementName: String, adEventListener: IMediationAdEventListener) :
    AMediationAd(placementName, adEventListener) {

    abstract suspend fun show(parameters: AdShowParameters)

    abstract suspend fun destroy()
}
