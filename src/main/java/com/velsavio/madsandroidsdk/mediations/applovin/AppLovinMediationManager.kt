package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.listener.FailureReason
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

/**
 * AppLovinMediationManager.kt - AppLovinMediationManager class.
 *
 * Implements the logic to interact with AppLovin Mediation.
 * Implements the logic to communicate with AppLovin Mediation, so it can initialize it and control it's behavior.
 *
 *
 * Extends AMediationManager, with the following high level tasks:
 *
 * - Creates and returns the necessary instance for an AppLovin Mediation Banner Ad;
 * - Creates and returns the necessary instance for an AppLovin Mediation Interstitial Ad;
 * - Creates and returns the necessary instance for an AppLovin Mediation Rewarded Ad;
 *
 * - Washes and validates the necessary parameters for initializing AppLovin Mediation;
 * - Implements the necessary logic to initialize AppLovin Mediation;
 * - Checks and reports Mediation's Initialization Status;
 * - Acts as a central parameter for controlling AppLovin Mediation configuration, and settings, like Debug Mode,
 * Child Directed, Test Mode, User Id, etc...
 * - Allows setting the GDPR/CCPA Privacy;
 * - Allows enabling logging and debug mode;
 * - Allows enabling test mode;
 * - Allows setting a user id;
 * - Allows enabling mediation debugger;
 */
internal object AppLovinMediationManager : AMediationManager() {
    /**
     * AppLovin Mediation Manager Mediation.
     *
     * Mediation it is referring too - AppLovin.
     */
    override val mediation: Mediations
        get() = Mediations.AppLovin

    /**
     * AppLovin Mediation Manager version of the Mediation it is coordinating.
     */
    override val version: String
        get() = "1.6.0.1"

    /**
     * Defines the AppLovin SDK.
     *
     * Will be used for interacting with AppLovin Mediation.
     */
    private var sdk: AppLovinSdk? = null

    /**
     * Creates and returns a new instance of AppLovin Banner Ad class, base on a placement name and event listener.
     *
     * @param placementName - Banner Ad Placement Name
     * @param adEventListener - Banner Ad Callback
     * @return - Instance of AppLovin Banner Ad, to represent the Banner Ad Request
     */
    override fun createMediationBannerAd(
        placementName: String,
        adEventListener: IMediationAdBannerEventListener
    ): AMediationAdBanner {
        return AppLovinBannerAd(placementName, adEventListener)
    }

    /**
     * Creates and returns a new instance of AppLovin Interstitial Ad class, base on a placement name and event listener.
     *
     * @param placementName - Interstitial Ad Placement Name.
     * @param adEventListener - Interstitial Ad Event Listener.
     * @return - Instance of AppLovin Interstitial Ad to represent the Interstitial Ad Request.
     */
    override fun createMediationInterstitialAd(
        placementName: String,
        adEventListener: IMediationAdEventListener
    ): AMediationAdInterstitial {
        return AppLovinInterstitial(placementName, adEventListener)
    }

    /**
     * Creates and returns a new instance of AppLovin Rewarded Video Ad Class, base on a placement name and event listener.
     *
     * @param placementName - Rewarded Video Ad Placement Name.
     * @param adEventListener - Rewarded Video Ad Event Listener.
     * @return - Instance of AppLovin Rewarded Video Ad to represent the Rewarded Video Ad Request Ad.
     */
    override fun createMediationRewardedVideoAd(
        placementName: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): AMediationAdRewardedVideo {
        return AppLovinRewardedVideo(placementName, adEventListener)
    }

    /**
     * Initializes AppLovin Mediation SDK.
     *
     * @param context - Application's Context.
     * @param parameters - AppLovin Mediation Initialization parameters.
     */
    override suspend fun initMediation(context: Context, parameters: MediationInitParameters) {
        val sdkKey = parameters.appKey
        // Check if SDK Key is invalid
        if (sdkKey == null) {
            mediationInitializationFailure(
                FailureReason.MediationInvalidInitParameters,
                "Invalid AppLovin SDK Key."
            )
            // The sdk field stays unset, so isMediationInitialized() keeps returning false and the
            // setters below do nothing.
            return
        }

        // Get AppLovin SDK instance
        val appLovinSdk = AppLovinSdk.getInstance(context)

        // Setup AppLovinSdkInitializationConfiguration
        val sdkInitConfig =
            AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
        // Setup Mediation Settings
        val mediationSettings = appLovinSdk.settings
        // Applied before initialize() so the first run uses the current debugLogs; later changes
        // go through setMediationLoggingDebug.
        mediationSettings.setVerboseLogging(debugLogs)
        mediationSettings.setCreativeDebuggerEnabled(false)

        // Set the user ID as our player Id
        userId?.let { userIdentifier ->
            mediationSettings.setUserIdentifier(userIdentifier)
        }

        // Set Parameters Before SDK Initialization
        sdkInitConfig.setMediationProvider("max")
        // A null or empty list leaves test devices unset; the comma join is only for the log line.
        testModeDeviceIds?.let {
            if (it.isNotEmpty()) {
                sdkInitConfig.setTestDeviceAdvertisingIds(it)
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AppLovin - Setting Device Ids: " + it.joinToString(",")
                )
            }
        }
        // Initialization is asynchronous: success is reported only from onSdkInitialized, never on
        // this line.
        appLovinSdk.initialize(sdkInitConfig.build(), ::onSdkInitialized)
        // Stored right after initialize() is called, so the setters below already reach the
        // settings while init may still be running.
        sdk = appLovinSdk
    }

    /**
     * Validates Mediation Initialization Parameters.
     *
     * Validates if AppLovin Initialization parameters are valid to initialize the SDK.
     *
     * @return - Always True.
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        // Always passes; the only required value, appKey, is checked inside initMediation instead.
        return true
    }


    /**
     * Returns the current initialization status for AppLovin Mediation it's adapters.
     *
     * @return - true if AppLovin Mediation it is initialized and ready to be used, or false otherwise.
     */
    override fun isMediationInitialized(): Boolean {
        // False both before initMediation stores sdk and while the stored SDK has not finished
        // initializing.
        return sdk?.isInitialized ?: false
    }

    /**
     * Sets AppLovin Mediation Child Directed status.
     *
     * @param isChildDirected - true if user should be flagged as Child Directed, or false otherwise.
     */
    override fun setMediationChildrenOnlinePrivacyProtection(isChildDirected: Boolean) {
        // Not Supported
        if (isChildDirected) {
            // Only a warning when true; nothing is passed to AppLovin for either value.
            MediationUtils.log(
                LogLevel.WARN,
                "AppLovin doesn't support Children Privacy Protection - GDPR/COPPA ❌"
            )
        }
    }

    /**
     * Sets AppLovin Mediation Data Protection Policy and values.
     *
     * @param dataProtection - Data Protection values to apply to the Mediation.
     */
    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        // Without a context from MediationUtils, the policy is skipped with no log or failure
        // report.
        val ctx = MediationUtils.context
        if (ctx != null) {
            // Only GDPR and CCPA are handled; any other policy type falls through and is ignored.
            when (dataProtection) {
                is DataProtectionPolicyGDPR -> {
                    // Set GDPR
                    AppLovinPrivacySettings.setHasUserConsent(
                        dataProtection.optIn, ctx
                    )
                }
                is DataProtectionPolicyCCPA -> {
                    // Set CCPA
                    AppLovinPrivacySettings.setDoNotSell(
                        dataProtection.optOut, ctx
                    )
                }
            }
        }
    }

    /**
     * Sets AppLovin Mediation Debug Logging status.
     *
     * @param isDebugEnabled - true if Logging for debug should be enabled, or false otherwise.
     */
    override fun setMediationLoggingDebug(isDebugEnabled: Boolean) {
        // Does nothing before initMediation stores sdk; the initial value comes from debugLogs
        // instead.
        sdk?.settings?.setVerboseLogging(isDebugEnabled)
    }

    /**
     * Sets AppLovin Mediation Test network usage for all Ad Ids.
     *
     * @param testNetwork - Test Network to be used by AppLovin Mediation.
     */
    override fun setMediationTestNetwork(testNetwork: String?) {
        // A null testNetwork is passed through to the SDK as given.
        sdk?.settings?.setExtraParameter("test_mode_network", testNetwork)
    }

    /**
     * Sets AppLovin Mediation User Id.
     *
     * @param userId - User Id should be set to AppLovin Mediation.
     */
    override fun setMediationUserId(userId: String) {
        // Does nothing before initMediation stores sdk; initMediation applies userId itself when
        // it is set.
        sdk?.settings?.setUserIdentifier(userId)
    }

    /**
     * Displays AppLovin Mediation Debugger Tool.
     */
    override fun showMediationDebugger() {
        // A new Main scope is created on each call and is not cancelled with any owner.
        CoroutineScope(Dispatchers.Main).launch {
            sdk?.showMediationDebugger()
        }
    }

    /**
     * Sets AppLovin Mediation Segment (not used by AppLovin).
     */
    override fun setMediationSegment(segmentName: String, segments: Map<String, String>) {
    }

    /**
     * Sets AppLovin Mediation Test Mode (not used by AppLovin).
     */
    override fun setMediationTestMode(deviceIds: List<String>) {
    }

    /**
     * Used when AppLovin SDK initializes.
     *
     * Once called, AppLovin SDK was successfully initialized.
     *
     * @param configuration - SDK Configuration containing the country of origin of the device and consent flow settings.
     */
    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        // The configuration is not read; reaching this callback is the only success signal.
        mediationInitializationSuccess()
    }
}
