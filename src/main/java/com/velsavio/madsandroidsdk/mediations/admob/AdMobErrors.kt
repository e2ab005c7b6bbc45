package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError

/**
 * AdMobErrors.kt - AdMobErrors class.
 *
 * Helpers to deal with Error events from AdMob SDK.
 */
internal abstract class AdMobErrors {

    /**
     * Methods defined for translating AdMob error codes.
     */
    companion object {

        /**
         * Translates an AdMob Error Code to a String for logging purposes.
         *
         * @param adError - AdError - Exception that occurred.
         * @return - String - AdError Code String translation.
         */
        fun describeAdError(adError: AdError): String {
            // Builds one line for logs only; a missing cause is printed as "null".
            return "Domain: " + adError.domain + " - Code: " + adError.code + " - Error: " + adError.message + " - Cause: " + adError.cause
        }
    }
}
