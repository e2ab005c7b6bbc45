/*
 * Defines one mediation's manager: public setters and ad factories that forward to abstract
 * per-mediation members, settings read from MAdsSDK, and init callbacks that log and then tell the
 * listener. The companion's initializeManager is the entry point. It loads the manager for a
 * Mediations value, stores it in MAdsSDK.mediationManager, attaches the listener and validates the
 * parameters. Only then does it launch initializeMediation on the main dispatcher. Apart from the
 * not-available case, the listener hears the outcome only through mediationInitializationSuccess
 * and mediationInitializationFailure.
 */
package com.velsavio.madsandroidsdk.base

import android.content.Context
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.mediation.MediationManagerLoader
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One mediation's manager. The public members forward to the mediation's own setMediation...
 * members; the settings it starts with are the ones MAdsSDK keeps.
 */
abstract class AMediationManager {

    abstract val mediation: Mediations

    abstract val version: String

    /**
     * Set only by initializeManager, and null until then, so init callbacks made before that reach
     * no listener.
     */
    private var listener: IMediationManagerListener? = null

    /**
     * These getters read MAdsSDK on every access instead of keeping a copy, so a mediation reading
     * them at start sees whatever MAdsSDK holds at that moment, including settings made before the
     * start.
     */
    internal val debugLogs: Boolean get() = MAdsSDK.debugLogs
    internal val userId: String? get() = MAdsSDK.userId
    internal val dataProtectionPolicy: DataProtectionPolicy? get() = MAdsSDK.dataProtectionPolicy
    internal val childrenOnlineProtectionPolicy: Boolean? get() = MAdsSDK.childrenOnlineProtectionPolicy
    internal val testModeDeviceIds: List<String>? get() = MAdsSDK.deviceIds

    /**
     * Asks the mediation each time instead of keeping its own flag.
     */
    val isInitialized: Boolean
        get() = isMediationInitialized()

    /**
     * Each public member only forwards to its abstract counterpart; whatever is logged, checked or
     * stored happens in the mediation's implementation.
     */
    fun setLoggingDebug(enabled: Boolean) = setMediationLoggingDebug(enabled)

    fun setDataProtectionPolicy(dataProtection: DataProtectionPolicy) = setMediationDataProtectionPolicy(dataProtection)

    fun setChildrenOnlinePrivacyProtection(enabled: Boolean) = setMediationChildrenOnlinePrivacyProtection(enabled)

    fun setUserId(userId: String) = setMediationUserId(userId)

    fun setTestMode(deviceIds: List<String>) = setMediationTestMode(deviceIds)

    fun setTestNetwork(testNetwork: String?) = setMediationTestNetwork(testNetwork)

    fun setSegment(segmentName: String, segments: Map<String, String>) = setMediationSegment(segmentName, segments)

    fun showDebugger() = showMediationDebugger()

    fun createBannerAd(placementName: String, adEventListener: IMediationAdBannerEventListener) =
        createMediationBannerAd(placementName, adEventListener)

    fun createInterstitialAd(placementName: String, adEventListener: IMediationAdEventListener) =
        createMediationInterstitialAd(placementName, adEventListener)

    fun createRewardedVideoAd(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener) =
        createMediationRewardedVideoAd(placementName, adEventListener)

    /**
     * Logs at INFO with the mediation's name and version, then notifies the listener if one is
     * attached.
     */
    internal fun mediationInitializationSuccess() {
        MediationUtils.log(LogLevel.INFO, "MAds SDK - ${mediation.mediationName} $version - Initialized")
        listener?.onMediationInitializationSuccess()
    }

    /**
     * Logs at ERROR with the reason and message, then notifies the listener if one is attached.
     */
    internal fun mediationInitializationFailure(failureReason: FailureReason, message: String) {
        MediationUtils.log(LogLevel.ERROR, "MAds SDK - ${mediation.mediationName} - $failureReason - $message")
        listener?.onMediationInitializationFailure(failureReason, message)
    }

    internal abstract suspend fun initMediation(context: Context, parameters: MediationInitParameters)

    /**
     * Runs before any start; false ends the start with MediationInvalidInitParameters, and no
     * coroutine is launched.
     */
    internal abstract fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean

    internal abstract fun isMediationInitialized(): Boolean

    internal abstract fun setMediationLoggingDebug(enabled: Boolean)

    internal abstract fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy)

    internal abstract fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean)

    internal abstract fun setMediationUserId(userId: String)

    internal abstract fun setMediationTestMode(deviceIds: List<String>)

    internal abstract fun setMediationTestNetwork(testNetwork: String?)

    internal abstract fun setMediationSegment(segmentName: String, segments: Map<String, String>)

    internal abstract fun showMediationDebugger()

    internal abstract fun createMediationBannerAd(placementName: String, adEventListener: IMediationAdBannerEventListener): AMediationAdBanner

    internal abstract fun createMediationInterstitialAd(placementName: String, adEventListener: IMediationAdEventListener): AMediationAdInterstitial

    internal abstract fun createMediationRewardedVideoAd(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener): AMediationAdRewardedVideo

    companion object {
        /**
         * Loads the mediation's manager, keeps it in MAdsSDK.mediationManager, checks the
         * parameters, then starts the mediation on the main thread; the listener hears success or
         * failure.
         */
        fun initializeManager(mediation: Mediations, parameters: MediationInitParameters, listener: IMediationManagerListener) {
            // A null from the loader means the mediation is not available. No manager exists to
            // hold the listener, so it is called directly, and MAdsSDK.mediationManager is left as
            // it was.
            val manager = MediationManagerLoader.loadManager(mediation) ?: run {
                MediationUtils.log(LogLevel.ERROR, "MAds SDK - ${mediation.mediationName} - Mediation not available")
                listener.onMediationInitializationFailure(FailureReason.MediationNotAvailable, "Mediation ${mediation.mediationName} is not available.")
                return
            }
            // Stored before validation, so a manager whose parameters fail validation still stays
            // in MAdsSDK.mediationManager.
            MAdsSDK.mediationManager = manager
            // Attached before validation so that the failure just below reaches the listener
            // through mediationInitializationFailure.
            manager.listener = listener

            if (!manager.validateMediationInitParameters(parameters)) {
                manager.mediationInitializationFailure(FailureReason.MediationInvalidInitParameters, "Invalid mediation init parameters.")
                return
            }

            // initializeManager returns before this coroutine runs, so the result arrives later
            // through the listener; tests drain the main looper to let it finish.
            CoroutineScope(Dispatchers.Main).launch {
                initializeMediation(manager, parameters)
            }
        }
    }
}
