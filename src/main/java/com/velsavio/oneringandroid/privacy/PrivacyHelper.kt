package com.velsavio.oneringandroid.privacy

import android.content.Context
import androidx.preference.PreferenceManager

object PrivacyHelper {
    /**
     * getVendorConsentStatus
     * This function retrieves the vendor consents string from cmp dialog
     * and checks whether the vendor with the given identifier has user consent
     * @return Boolean
     */
    fun getVendorConsentStatus(identifier: Int, context: Context) : Boolean {
        // The vendor consents value is a string of '0'/'1' where position n, counted from 1, is
        // vendor n, so vendor 3 reads index 2: "0110" gives true.
        val vendorIndex = identifier - 1
        val vendorConsent = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABTCF_VendorConsents", null)

        if(vendorConsent == null) {
            logger.error(
                "TCF String is not present in User Defaults. Please ensure CMP dialog has been shown."
            )
            return false
        }

        // Indexes outside the string, including identifier 0 or below, count as no consent.
        return vendorConsent.getOrElse(vendorIndex) {'0'} == '1'
    }

    /**
     * getAdditionalConsentStatus
     * This function retrieves the additional consent string from cmp dialog
     * then parses the accepted provider ids from it
     * and checks whether the provider with the given identifier has user consent
     * @return Boolean
     */
    fun getAdditionalConsentStatus(identifier: Int, context: Context) : Boolean {
        var acceptedProviders : Set<Int>? = null
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABTCF_AddtlConsent", null).also { additionalConsent ->
            if(additionalConsent == null) logger.error("TCF String is not present in User Defaults. Please ensure CMP dialog has been shown.")
            else {
                val arr = additionalConsent.split("~")
                // Only a value of exactly three '~'-separated parts is accepted. The middle part
                // lists provider ids split on '.', so "2~7.89.1301~dv.33" gives {7, 89, 1301}, and
                // non-numeric entries are dropped.
                acceptedProviders = if (arr.size == 3) {
                    arr[1].split(".").mapNotNull{it.toIntOrNull()}.toHashSet()
                } else {
                    logger.error("Additional Consent String for Ad Technology Providers in not in the correct format")
                    null
                }
            }
        }
        // A missing or rejected value means no consent.
        return acceptedProviders?.contains(identifier) ?: false
    }

    /**
     * getTCFConsentString
     * This function retrieves the tcf string from cmp dialog if present
     * @return A TCF Consent String as a [String] if the CMP Dialog has been displayed otherwise null
     */
    @SuppressWarnings("unused")
    fun getTCFConsentString(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABTCF_TCString", null)
    }
}
