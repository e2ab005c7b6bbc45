/*
 * Pushes GDPR or CCPA privacy choices into several ad network SDKs through Java reflection, with
 * one apply function per network. Each takes an AdapterType whose adapterClass is the class to
 * reflect on; when it is null nothing is set or logged. The value sent comes from isOptIn and, for
 * GDPR, from that network's consentProvider, and it goes to a setter looked up by name before
 * logConsentChange records it. findEnum and createConsentInstance build the consent object the
 * Chartboost branch needs. Reflection failures such as a missing class or method are not caught
 * here and reach the caller.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import org.json.JSONObject

/**
 * Only companion functions live here, so callers use them as ConsentApplier.applyX without an
 * instance.
 */
abstract class ConsentApplier {
    companion object {
        /**
         * GDPR consent is true only when isOptIn is true and Fyber's consentProvider also reports
         * consent; the provider is not read when isOptIn is false.
         */
        fun applyFyberConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                when (privacyRegulation) {
                    PrivacyRegulation.GDPR-> {
                        val consent = if (isOptIn) AdapterType.FyberAdapter.consentProvider.getConsentStatus(context) else false
                        // The setter is invoked with the Class object as receiver, which works
                        // only if the method is static.
                        it.getMethod("setGdprConsent", Boolean::class.java).invoke(it, consent)
                        logConsentChange(adapterType, privacyRegulation, consent)
                    }
                    PrivacyRegulation.CCPA -> {
                        // isOptIn picks one of two fixed US Privacy strings, passed on unchanged.
                        val usPrivacy = if (isOptIn) "1YYN" else "1YNN"
                        it.getMethod("setUSPrivacyString", String::class.java).invoke(it, usPrivacy)
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
            }
        }

        /**
         * One JSONObject gathers the flags and updateGDPRConsent runs after either branch, so a
         * CCPA call still sends "gdpr" "0"; a GDPR call with consent sends gdpr_consent_available
         * true and gdpr "1".
         */
        fun applyInMobiConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                val consentConfig = JSONObject()
                when (privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        val hasConsent = if (isOptIn) AdapterType.InMobiAdapter.consentProvider.getConsentStatus(context) else false
                        consentConfig.put("gdpr_consent_available", hasConsent)
                        consentConfig.put("gdpr", "1")
                        logConsentChange(adapterType, privacyRegulation, hasConsent)
                    }
                    PrivacyRegulation.CCPA -> {
                        consentConfig.put("gdpr", "0")
                        // This class is loaded by name apart from adapterClass, and setDoNotSell
                        // receives isOptIn as it is.
                        val privacyCompliance = Class.forName("com.inmobi.compliance.InMobiPrivacyCompliance")
                        privacyCompliance.getMethod("setDoNotSell", Boolean::class.java).invoke(privacyCompliance, isOptIn)
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
                it.getMethod("updateGDPRConsent", JSONObject::class.java).invoke(it, consentConfig)
            }
        }

        fun applyDataProcessingOptions(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                when (privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        val consentStatus = if (isOptIn) AdapterType.FacebookAdapter.consentProvider.getConsentStatus(context) else false
                        logConsentChange(adapterType, privacyRegulation, consentStatus)
                    }
                    PrivacyRegulation.CCPA -> {
                        // Opting in uses the three-argument overload with "LDU" and fixed numbers;
                        // otherwise the one-argument overload is called with an empty array.
                        if (isOptIn) {
                            it.getMethod("setDataProcessingOptions", Array<String>::class.java, Int::class.java, Int::class.java)
                                .invoke(it, arrayOf("LDU"), 1, 1000)
                        } else {
                            it.getMethod("setDataProcessingOptions", Array<String>::class.java).invoke(it, arrayOf<String>())
                        }
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
            }
        }

        /**
         * Both branches turn the boolean into a Chartboost enum constant, wrap it with
         * createConsentInstance, then pass the context and that object to the first method named
         * addDataUseConsent.
         */
        fun applyChartboostConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                val consentEnum = when (privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        val consentStatus = if (isOptIn) AdapterType.ChartboostAdapter.consentProvider.getConsentStatus(context) else false
                        logConsentChange(adapterType, privacyRegulation, consentStatus)
                        findEnum(privacyRegulation, consentStatus)
                    }
                    PrivacyRegulation.CCPA -> {
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                        findEnum(privacyRegulation, isOptIn)
                    }
                }
                val chartboostConsent = createConsentInstance(privacyRegulation, consentEnum)
                // Matching by name avoids spelling out parameter types; if no method has that
                // name, first throws NoSuchElementException.
                it.methods.first { method -> method.name == "addDataUseConsent" }.invoke(it, context, chartboostConsent)
            }
        }

        fun applyMintegralConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                // Unlike the other networks, the setters here are instance methods on the object
                // returned by the static getMBridgeSDK; the !! throws if it returns null.
                val mBridgeSDK = it.methods.first { method -> method.name == "getMBridgeSDK" }.invoke(it)!!
                when (privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        // 1 grants consent, 0 denies it
                        val consentStatus = if (isOptIn) {
                            if (AdapterType.MintegralAdapter.consentProvider.getConsentStatus(context)) 1 else 0
                        } else 0
                        mBridgeSDK.javaClass.getMethod("setConsentStatus", Context::class.java, Int::class.java)
                            .invoke(mBridgeSDK, context, consentStatus)
                        // The log shows true only when 1 was sent.
                        logConsentChange(adapterType, privacyRegulation, consentStatus != 0)
                    }
                    PrivacyRegulation.CCPA -> {
                        mBridgeSDK.javaClass.getMethod("setDoNotTrackStatus", Boolean::class.java)
                            .invoke(mBridgeSDK, isOptIn)
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
            }
        }

        fun applyUnityAdsConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                // A new permissions object is built from the Context on each call; each branch
                // writes one key through set(String, Object) and then commits it.
                val permissionsObj = it.getConstructor(Context::class.java).newInstance(context)
                val setter = permissionsObj.javaClass.getMethod("set", String::class.java, Any::class.java)
                when(privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        val consentStatus = if (isOptIn) AdapterType.UnityAdsAdapter.consentProvider.getConsentStatus(context) else false
                        setter.invoke(permissionsObj, "gdpr.consent", consentStatus)
                        permissionsObj.javaClass.getMethod("commit").invoke(permissionsObj)
                        logConsentChange(adapterType, privacyRegulation, consentStatus)
                    }
                    PrivacyRegulation.CCPA -> {
                        // The stored value is inverted, so isOptIn true writes false under
                        // privacy.consent.
                        setter.invoke(permissionsObj, "privacy.consent", !isOptIn)
                        permissionsObj.javaClass.getMethod("commit").invoke(permissionsObj)
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
            }
        }

        fun applyVungleConsent(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, context: Context, isOptIn: Boolean) {
            adapterType.adapterClass?.let {
                when (privacyRegulation) {
                    PrivacyRegulation.GDPR -> {
                        val hasConsent = if (isOptIn) AdapterType.VungleAdapter.consentProvider.getConsentStatus(context) else false
                        // The consent flag goes out together with the VERSION constant.
                        it.getMethod("setGDPRStatus", Boolean::class.java, String::class.java).invoke(it, hasConsent, VERSION)
                        logConsentChange(adapterType, privacyRegulation, hasConsent)
                    }
                    PrivacyRegulation.CCPA -> {
                        // setCCPAStatus gets the inverse of isOptIn, so isOptIn true passes false.
                        it.getMethod("setCCPAStatus", Boolean::class.java).invoke(it, !isOptIn)
                        logConsentChange(adapterType, privacyRegulation, isOptIn)
                    }
                }
            }
        }

        /**
         * The label depends on the regulation, so a CCPA call with isOptIn true logs "... - CCPA -
         * OptOut: true" and GDPR values print after "OptIn: ".
         */
        fun logConsentChange(adapterType: AdapterType, privacyRegulation: PrivacyRegulation, isConsentEnabled: Boolean) =
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AdMob - Applying $adapterType Data Protection - $privacyRegulation - ${if (privacyRegulation == PrivacyRegulation.GDPR) "OptIn: " else "OptOut: "}$isConsentEnabled"
            )

        fun findEnum(regulation: PrivacyRegulation, isConsentEnabled: Boolean): Enum<*> {
            // The nested enum class name is built from the regulation; for GDPR it is
            // com.chartboost.sdk.privacy.model.GDPR$GDPR_CONSENT.
            val enumConstants = Class.forName("$CHARTBOOST_PRIVACY_PACKAGE.model.${regulation}\$${regulation}_CONSENT").enumConstants.map { it as Enum<*> }

            return when(regulation) {
                // For GDPR, true picks BEHAVIORAL and false NON_BEHAVIORAL; for CCPA, true picks
                // OPT_OUT_SALE and false OPT_IN_SALE. A constant absent from the enum makes first
                // throw.
                PrivacyRegulation.GDPR ->
                    enumConstants.first { it.name == if (isConsentEnabled) "BEHAVIORAL" else "NON_BEHAVIORAL" }
                PrivacyRegulation.CCPA ->
                    enumConstants.first { it.name == if (isConsentEnabled) "OPT_OUT_SALE" else "OPT_IN_SALE" }
            }
        }

        fun createConsentInstance(regulation: PrivacyRegulation, consentEnum: Enum<*>): Any {
            // For GDPR this loads com.chartboost.sdk.privacy.model.GDPR, and its first listed
            // constructor receives the enum as its only argument.
            val consentModel = Class.forName("$CHARTBOOST_PRIVACY_PACKAGE.model.$regulation")
            return consentModel.constructors.first().newInstance(consentEnum)
        }

        /**
         * Root package for the class names assembled in findEnum and createConsentInstance.
         */
        private const val CHARTBOOST_PRIVACY_PACKAGE= "com.chartboost.sdk.privacy"
        private const val VERSION = "1.0.0"
    }
}
