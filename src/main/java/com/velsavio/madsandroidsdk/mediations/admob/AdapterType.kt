package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import com.velsavio.oneringandroid.privacy.PrivacyHelper

/**
 * The mediated networks whose consent AdMob mediation sets, each by its SDK's class, found by
 * reflection when the network is in the app, and with the consent the user gave it in the CMP.
 */
enum class AdapterType(private val className: String, val consentProvider: ConsentStatusProvider) {
    // Consent is read from the additional consent string, by each network's id in Google's list of ad technology
    // providers; check the ids against the list's current version before a release.
    AppLovinAdapter("com.applovin.sdk.AppLovinPrivacySettings", additionalConsent(1301)),
    IronSourceAdapter("com.ironsource.mediationsdk.IronSource", additionalConsent(2878)),
    PangleAdapter("com.google.ads.mediation.pangle.PangleMediationAdapter", additionalConsent(3100)),
    FyberAdapter("com.fyber.inneractive.sdk.external.InneractiveAdManager", additionalConsent(2312)),
    InMobiAdapter("com.google.ads.mediation.inmobi.InMobiConsent", additionalConsent(2571)),
    VungleAdapter("com.vungle.mediation.VungleConsent", additionalConsent(1211)),
    MintegralAdapter("com.mbridge.msdk.out.MBridgeSDKFactory", additionalConsent(1800)),
    UnityAdsAdapter("com.unity3d.ads.metadata.MetaData", additionalConsent(3234)),
    ChartboostAdapter("com.chartboost.sdk.Chartboost", additionalConsent(2898)),
    FacebookAdapter("com.facebook.ads.AdSettings", additionalConsent(89)),
    AmazonAdapter("com.amazon.device.ads.AdRegistration", additionalConsent(793));

    fun interface ConsentStatusProvider {
        fun getConsentStatus(context: Context): Boolean
    }

    /** The network's class, or null when the network is not in the app */
    val adapterClass: Class<*>?
        get() = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        }
}

private fun additionalConsent(providerId: Int) =
    AdapterType.ConsentStatusProvider { PrivacyHelper.getAdditionalConsentStatus(providerId, it) }
