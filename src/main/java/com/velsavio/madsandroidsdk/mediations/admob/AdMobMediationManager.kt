/*
 * Implements the AdMob mediation manager as a singleton. initMediation runs AdMobInitializer on
 * the main thread, privacy and test settings are merged into the global MobileAds request
 * configuration, and the factories return AdMob banner, interstitial and rewarded objects. Data
 * protection choices take two paths: they are stored in AdConsentSettings, which
 * BannerLoadCoroutine reads when it builds requests, and they are pushed to each mediated network
 * through AdapterType, either by ConsentApplier helpers or by reflective calls to static setters.
 * isMediationInitialized reports the internal initialized flag, which nothing in this object
 * assigns. The logging, test network, segment and user id hooks have empty bodies.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyCCPA
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object AdMobMediationManager : AMediationManager() {

    /**
     * Internal and mutable; isMediationInitialized returns it as is.
     */
    internal var initialized = false

    override val mediation: Mediations = Mediations.AdMob

    override val version: String = "1.6.0.0"

    /**
     * A null inherited userId becomes an empty string, so callers always get a non-null String.
     */
    internal fun getCurrentUserId(): String {
        return this.userId ?: ""
    }

    /**
     * parameters are never read here, and validateMediationInitParameters accepts any value.
     */
    override suspend fun initMediation(
        context: Context,
        parameters: MediationInitParameters
    ) {
        // AdMobInitializer runs on the main thread; success is reported from its completion callback.
        withContext(Dispatchers.Main) {
            // The initializer is built and then called at once through its invoke operator.
            AdMobInitializer(context)()
        }
    }

    override fun isMediationInitialized(): Boolean {
        return initialized
    }

    override fun setMediationLoggingDebug(enabled: Boolean) {
        /// not available
    }
    /**
     * The tag is chosen by the stored policy. Under CCPA the child-directed (COPPA) tag is set;
     * under any other policy, including none, the under-age-of-consent tag is set instead.
     */
    override fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean) {
        val requestConfiguration = if (this.dataProtectionPolicy is DataProtectionPolicyCCPA) {
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AdMob - Children Privacy Protection - COPPA - Enabled: $enabled")
            // toBuilder starts from the current configuration, so test device ids and other tags
            // set earlier are kept and only this one tag changes.
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(
                    if (enabled) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                ).build()
        } else {
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AdMob - Children Privacy Protection - GDPR - Enabled: $enabled")
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForUnderAgeOfConsent(
                    if (enabled) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                    else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
                ).build()
        }
        // The configuration is global and applies to ad requests made after this call.
        MobileAds.setRequestConfiguration(requestConfiguration)
    }

    /**
     * Returns without effect when MediationUtils.context is null. Otherwise it stores the choice
     * in AdConsentSettings, then walks every AdapterType and either calls a ConsentApplier helper
     * or invokes a static setter on the adapter class; the reflective branches skip an adapter
     * whose class is null.
     */
    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        val context = MediationUtils.context ?: return

        // Policies that are neither GDPR nor CCPA match no branch and change nothing.
        when (dataProtection) {
            is DataProtectionPolicyGDPR -> {
                // Store consent in SDK for ad loading
                val hasConsent = dataProtection.optIn
                // Read by BannerLoadCoroutine, which turns it into the npa extra: "0" for consent,
                // "1" otherwise.
                AdConsentSettings.gdprOptIn = hasConsent

                // Propagate to all adapters
                AdapterType.entries.forEach { adapterType ->
                    when (adapterType) {
                        AdapterType.AppLovinAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                // The network gets true only when the policy opts in and the
                                // adapter's own consent provider also reports consent. For
                                // example, optIn true with the provider false gives false.
                                val consent = hasConsent &&
                                    AdapterType.AppLovinAdapter.consentProvider.getConsentStatus(context)
                                // invoke passes adapterClass as the receiver, which is ignored for
                                // a static method, so the adapter class must have a public static
                                // setHasUserConsent(Boolean, Context).
                                adapterClass.getMethod("setHasUserConsent", Boolean::class.java, Context::class.java)
                                    .invoke(adapterClass, consent, context)
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.GDPR, consent)
                            }
                        }

                        AdapterType.ChartboostAdapter -> ConsentApplier.applyChartboostConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.FyberAdapter -> ConsentApplier.applyFyberConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.InMobiAdapter -> ConsentApplier.applyInMobiConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.IronSourceAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                val consent = hasConsent &&
                                    AdapterType.IronSourceAdapter.consentProvider.getConsentStatus(context)
                                // Same combined decision as AppLovin, but this setter takes only
                                // the Boolean.
                                adapterClass.getMethod("setConsent", Boolean::class.java)
                                    .invoke(adapterClass, consent)
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.GDPR, consent)
                            }
                        }

                        AdapterType.VungleAdapter -> ConsentApplier.applyVungleConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.AmazonAdapter -> ConsentApplier.applyDataProcessingOptions(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.MintegralAdapter -> ConsentApplier.applyMintegralConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        AdapterType.PangleAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                // This setter takes an Int, so the combined decision becomes 1 for
                                // consent and 0 otherwise; the log gets it back as a Boolean
                                // through consent != 0.
                                val consent = if (hasConsent &&
                                    AdapterType.PangleAdapter.consentProvider.getConsentStatus(context)
                                ) 1 else 0
                                adapterClass.getMethod("setGDPRConsent", Int::class.java)
                                    .invoke(adapterClass, consent)
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.GDPR, consent != 0)
                            }
                        }

                        AdapterType.UnityAdsAdapter -> ConsentApplier.applyUnityAdsConsent(adapterType,
                            PrivacyRegulation.GDPR, context, hasConsent
                        )

                        else -> {
                        }
                    }
                }
            }

            is DataProtectionPolicyCCPA -> {
                // Kept as 1 or 0 because the gad_rdp preference and the Pangle setter take an Int,
                // while the other networks get the Boolean doNotSell == 1.
                val doNotSell = if (dataProtection.optOut) 1 else 0
                // Read by BannerLoadCoroutine, which turns it into the rdp extra.
                AdConsentSettings.ccpaOptOut = doNotSell == 1

                // The preference is written only when the stored context is an Activity, into the
                // default preferences, which the ads SDK reads.
                if (context is Activity) {
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val editor = sharedPreferences.edit()
                    editor.putInt("gad_rdp", doNotSell)
                    // commit writes synchronously, so the value is stored before the adapter loop
                    // below runs.
                    editor.commit()
                }

                // Unlike the GDPR branch, the opt-out is passed through directly, without asking
                // any adapter's consent provider.
                AdapterType.entries.forEach { adapterType ->
                    when (adapterType) {
                        AdapterType.AppLovinAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                adapterClass.getMethod("setDoNotSell", Boolean::class.java, Context::class.java)
                                    .invoke(adapterClass, doNotSell == 1, context)
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.CCPA, doNotSell == 1)
                            }
                        }

                        AdapterType.ChartboostAdapter -> ConsentApplier.applyChartboostConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.FyberAdapter -> ConsentApplier.applyFyberConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.InMobiAdapter -> ConsentApplier.applyInMobiConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.IronSourceAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                // The flag is sent as string metadata, "true" or "false", under
                                // the do_not_sell key.
                                adapterClass.getMethod("setMetaData", String::class.java, String::class.java)
                                    .invoke(adapterClass, "do_not_sell", (doNotSell == 1).toString())
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.CCPA, doNotSell == 1)
                            }
                        }

                        AdapterType.VungleAdapter -> ConsentApplier.applyVungleConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.AmazonAdapter -> ConsentApplier.applyDataProcessingOptions(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.MintegralAdapter -> ConsentApplier.applyMintegralConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        AdapterType.PangleAdapter -> {
                            val adapterClass = adapterType.adapterClass
                            if (adapterClass != null) {
                                adapterClass.getMethod("setDoNotSell", Int::class.java)
                                    .invoke(adapterClass, doNotSell)
                                ConsentApplier.logConsentChange(adapterType, PrivacyRegulation.CCPA, doNotSell == 1)
                            }
                        }

                        AdapterType.UnityAdsAdapter -> ConsentApplier.applyUnityAdsConsent(adapterType,
                            PrivacyRegulation.CCPA, context, doNotSell == 1
                        )

                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun setMediationTestMode(deviceIds: List<String>) {
        // setTestDeviceIds replaces the whole list while keeping the other configuration fields,
        // so an empty list clears the test devices.
        val requestConfiguration =
            MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(deviceIds)
                .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - Setting Device Ids: ${deviceIds.joinToString(",")}"
        )
    }

    override fun setMediationTestNetwork(testNetwork: String?) {
        /// not available
    }

    override fun setMediationSegment(segmentName: String, segments: Map<String, String>) {
    }

    /**
     * Empty body: it stores nothing, and getCurrentUserId reads the inherited userId instead.
     */
    override fun setMediationUserId(userId: String) {
    }


    override fun showMediationDebugger() {
        // A new main-thread scope is created and not kept, so the call returns before the
        // inspector opens and the launch can't be cancelled from here.
        CoroutineScope(Dispatchers.Main).launch {
            AdInspectorLauncher()()
        }
    }

    override fun createMediationBannerAd(
        placementName: String,
        adEventListener: IMediationAdBannerEventListener
    ): AMediationAdBanner {
        // The placementName becomes the AdView's ad unit id when BannerLoadCoroutine loads the
        // banner.
        return BannerAd(placementName, adEventListener)
    }

    override fun createMediationInterstitialAd(
        placementName: String,
        adEventListener: IMediationAdEventListener
    ): AMediationAdInterstitial {
        return AdMobInterstitial(placementName, adEventListener)
    }

    override fun createMediationRewardedVideoAd(
        placementName: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): AMediationAdRewardedVideo {
        return AdMobRewardedVideo(placementName, adEventListener)
    }

    /**
     * We are not using Mediation init parameters
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        return true
    }
}
