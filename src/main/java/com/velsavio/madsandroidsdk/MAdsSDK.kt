/*
 * A singleton entry point for the ad SDK. It creates banner, interstitial and rewarded video ads,
 * and forwards privacy, logging, user and test settings to the mediation manager whenever one
 * exists. Most setters also copy their value into internal fields that outlive the manager check,
 * so a value set before setup is still kept. setSegment, setTestNetwork and showMediationDebugger
 * store nothing, so they have no effect beyond logging until a manager exists. startMediation
 * hands the whole start-up to AMediationManager.initializeManager.
 */
package com.velsavio.madsandroidsdk

import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyCCPA
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyOptIn
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyOptOut
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

object MAdsSDK {

    /**
     * Null means no manager is available. Every member below reaches it through ?., so a missing
     * manager gives a null result or a skipped forward rather than an exception.
     */
    internal var mediationManager: AMediationManager? = null

    // Internal state, re-applied to the mediation manager once it exists
    internal var dataProtectionPolicy: DataProtectionPolicy? = null
    /**
     * Nullable, so a choice never made can be told apart from an explicit false.
     */
    internal var childrenOnlineProtectionPolicy: Boolean? = null
    internal var userId: String? = null
    /**
     * Defaults to false and is never null, unlike the other stored settings.
     */
    internal var debugLogs: Boolean = false
    /**
     * Stays null until setTestMode is called; an empty list passed there is stored as given.
     */
    internal var deviceIds: List<String>? = null

    // Banner, Interstitial and Rewarded Video creation

    fun createBannerAd(placementName: String, adEventLister: IMediationAdBannerEventListener): AMediationAdBanner? {
        // The let block always returns from the function, so the run branch only executes when
        // mediationManager is null. The same pattern is used in the other two create methods.
        mediationManager?.let {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "Banner", placementName)
            return it.createBannerAd(placementName, adEventLister)
        } ?:run {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED, "Banner", "The mediation setup hasn't been called yet.")
            return null
        }
    }

    fun createInterstitialAd(placementName: String, adEventLister: IMediationAdEventListener): AMediationAdInterstitial? {
        mediationManager?.let {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "Interstitial", placementName)
            return it.createInterstitialAd(placementName, adEventLister)
        } ?:run {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED, "Interstitial", "The mediation setup hasn't been called yet.")
            return null
        }
    }

    fun createRewardedVideoAd(placementName: String, adEventLister: IMediationAdRewardedVideoEventListener): AMediationAdRewardedVideo? {
        mediationManager?.let {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "RewardedVideo", placementName)
            return it.createRewardedVideoAd(placementName, adEventLister)
        } ?:run {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED, "RewardedVideo", "The mediation setup hasn't been called yet.")
            return null
        }
    }

    // Mediation common methods

    /**
     * Retrieves the mediation name that is currently being used
     *
     * @return - Returns the mediation name, or an empty string if no mediation is set up
     */
    fun getMediationName() =
        (mediationManager?.mediation?.mediationName ?: "").also {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.GETMEDIATIONNAME, it)
        }

    /**
     * Indicates if the ad mediation is initialized.
     *
     * @return -If the mediation has finished initializing returns `true`, otherwise `false`
     */
    val isInitialized: Boolean
        get() = (mediationManager?.isInitialized ?: false).also {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ISINITIALIZED, it.toString())
        }

    /**
     * Sets a new [DataProtectionPolicy] to the ad mediation.
     * * CCPA
     *
     * @param optOut   Allow the user to opt out of the "sale" of their personal information (Do not sell my information - Yes/No)
     */
    fun setCCPADataProtectionPolicy(optOut: Boolean) {
        // Typed through the DataProtectionPolicyOptOut interface, so the log reads optOut from
        // that view of the CCPA policy.
        val policy: DataProtectionPolicyOptOut = DataProtectionPolicyCCPA(optOut)
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETDATAPROTECTIONPOLICY, "CCPA - OptOut: ${policy.optOut}")
        mediationManager?.also {
            it.setDataProtectionPolicy(policy)
        }


        // CCPA and GDPR share this single field, so the last call wins:
        // setGDPRDataProtectionPolicy(true) followed by setCCPADataProtectionPolicy(false) leaves
        // only the CCPA policy stored.
        dataProtectionPolicy = policy
    }

    /**
     * Allow child-directed processing
     *
     * @param enabled
     */
    fun setChildrenOnlinePrivacyProtection(enabled: Boolean) {
        // Stored before the manager check, so the value is kept even when no manager exists yet.
        childrenOnlineProtectionPolicy = enabled

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETCHILDRENDATAPROTECTIONPOLICY, "$enabled")
        mediationManager?.also {
            it.setChildrenOnlinePrivacyProtection(enabled)
        }
    }

    /**
     * Sets a new [DataProtectionPolicy] to the ad mediation.
     * * GDPR
     *
     * @param optIn Allow the user to give consent for the use of personal data for targeted ads
     */
    fun setGDPRDataProtectionPolicy(optIn: Boolean) {
        // Typed through DataProtectionPolicyOptIn so optIn is read from that interface for the
        // log.
        val policy: DataProtectionPolicyOptIn = DataProtectionPolicyGDPR(optIn)
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETDATAPROTECTIONPOLICY, "GDPR - OptIn: ${policy.optIn}")
        mediationManager?.also {
            it.setDataProtectionPolicy(policy)
        }


        // Overwrites any CCPA policy stored earlier, because both policy kinds share this field.
        dataProtectionPolicy = policy
    }

    /**
     * Turn on/off debug logs in mediations
     *
     * @param debugLogs Enables logging in debug mode in the mediations addons.
     */
    fun setLoggingDebug(debugLogs: Boolean) {
        // true lowers the logger threshold to DEBUG before logging, so the SETLOGGINGDEBUG message
        // itself passes the filter. false raises the threshold to INFO and logs nothing.
        if (debugLogs) {
            MediationUtils.setLoggerLevel(LogLevel.DEBUG)
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETLOGGINGDEBUG)
        } else MediationUtils.setLoggerLevel(LogLevel.INFO)

        // Kept even with no manager, unlike the logger level, which changes immediately either
        // way.
        this.debugLogs = debugLogs

        mediationManager?.also {
            it.setLoggingDebug(debugLogs)
        }
    }

    /**
     * Sets a segment on the ad mediation
     *
     * @param segmentName
     * @param segments
     */
    fun setSegment(segmentName: String, segments: Map<String, String>) {
        // The segment is not stored anywhere, so a call made before a manager exists is lost after
        // this log.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETSEGMENT, segmentName)

        mediationManager?.also {
            it.setSegment(segmentName, segments)
        }


    }

    /**
     * Enable test mode with test ads
     *
     * @param deviceIds
     */
    fun setTestMode(deviceIds: List<String>) {
        // For ["a", "b"] the log shows "a,b"; an empty list logs an empty string but is still
        // stored.
        this.deviceIds = deviceIds

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETTESTDEVICEID, deviceIds.joinToString(","))

        mediationManager?.also {
            it.setTestMode(deviceIds)
        }


    }

    /**
     * Enable test mode for a specific mediation
     *
     * @param network
     */
    internal fun setTestNetwork(network: String?) {
        // A null or empty network only changes the log text to "Mediation Network"; the original
        // value, possibly null, is still what gets forwarded.
        val log = if (network.isNullOrEmpty()) "Mediation Network" else network
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETTESTNETWORK, log)

        mediationManager?.also {
            it.setTestNetwork(network)
        }


    }

    /**
     * Sets the user id passed to the ad mediation
     *
     * @param userId
     */

    fun setUserId(userId: String) {
        this.userId = userId

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SETUSERID, userId)

        mediationManager?.also {
            it.setUserId(userId)
        }


    }

    /**
     * Causes the ad-mediation network debugger to be shown.
     */
    fun showMediationDebugger() {
        // Logs the mediation's enum name, or an empty string without a manager, in which case the
        // debugger call is skipped.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SHOWDEBUGGER, mediationManager?.mediation?.name ?: "")
        mediationManager?.showDebugger()
    }

    /**
     * Initializes the mediation
     *
     * @param initParameters mediation init parameters
     */
    @Synchronized
    fun startMediation(mediation: Mediations, initParameters: MediationInitParameters, mediationManagerListener: IMediationManagerListener) {
        // @Synchronized on the object makes concurrent startMediation calls run one at a time. The
        // log carries the mediation name plus a fixed build label and version string.
        MediationUtils.logFromMessages(LogLevel.INFO, LogMessages.STARTMEDIATION, mediation.name, "release".uppercase(), "1.6.0")
        AMediationManager.initializeManager(mediation, initParameters, mediationManagerListener)
    }
}
