/* Stand-in for the AppLovin SDK (MAX), not the real library: see README.md. */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/** One SDK for the app: its settings, and whether initialize has finished. */
class AppLovinSdk private constructor() {
    val settings = AppLovinSdkSettings()
    var isInitialized = false
        private set
    internal var initializationConfiguration: AppLovinSdkInitializationConfiguration? = null
        private set

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    /**
     * Test mode here turns on whenever the test device id list is non-empty; the AppLovin SDK
     * turns it on only when this device's advertising id is in that list.
     */
    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        initializationConfiguration = configuration
        Handler(Looper.getMainLooper()).post {
            isInitialized = true
            listener.onSdkInitialized(AppLovinSdkConfiguration(configuration.testDeviceAdvertisingIds.isNotEmpty()))
        }
    }

    fun showMediationDebugger() {
        // Only logs here; the AppLovin SDK opens its Mediation Debugger screen.
        Log.i("AppLovinSdk", "Mediation Debugger shown")
    }

    companion object {
        private val instances = mutableMapOf<Context, AppLovinSdk>()

        fun getInstance(context: Context): AppLovinSdk = instances.getOrPut(context.applicationContext) { AppLovinSdk() }
    }
}

class AppLovinSdkSettings {
    var isVerboseLoggingEnabled = false
        private set
    var isCreativeDebuggerEnabled = true
        private set
    var userIdentifier: String? = null
        private set
    val extraParameters = mutableMapOf<String, String?>()

    fun setVerboseLogging(enabled: Boolean) { isVerboseLoggingEnabled = enabled }
    fun setCreativeDebuggerEnabled(enabled: Boolean) { isCreativeDebuggerEnabled = enabled }
    fun setUserIdentifier(userIdentifier: String) { this.userIdentifier = userIdentifier }
    fun setExtraParameter(key: String, value: String?) { extraParameters[key] = value }
}

/** What initialize reports: here, whether the device is a test device */
class AppLovinSdkConfiguration(val isTestModeEnabled: Boolean)

class AppLovinSdkInitializationConfiguration private constructor(
    val sdkKey: String,
    val mediationProvider: String?,
    val testDeviceAdvertisingIds: List<String>
) {
    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null
        private var testDeviceAdvertisingIds = listOf<String>()

        fun setMediationProvider(provider: String) = apply { mediationProvider = provider }
        fun setTestDeviceAdvertisingIds(ids: List<String>) = apply { testDeviceAdvertisingIds = ids.toList() }
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider, testDeviceAdvertisingIds)
    }

    companion object {
        fun builder(sdkKey: String, context: Context) = Builder(sdkKey)
    }
}

/** The user's GDPR consent and CCPA "do not sell", for the app */
object AppLovinPrivacySettings {
    private var userConsent: Boolean? = null
    private var doNotSell: Boolean? = null

    @JvmStatic fun setHasUserConsent(hasUserConsent: Boolean, context: Context) { userConsent = hasUserConsent }
    @JvmStatic fun hasUserConsent(context: Context): Boolean = userConsent ?: false
    @JvmStatic fun setDoNotSell(doNotSell: Boolean, context: Context) { this.doNotSell = doNotSell }
    @JvmStatic fun isDoNotSell(context: Context): Boolean = doNotSell ?: false
}
