/*
 * Reads vendor consent, additional consent and the TCF string through PrivacyHelper twice. The
 * first time nothing is stored; the second time comes after the three IAB TCF keys that a CMP
 * leaves have been written into the default shared preferences.
 */
package com.velsavio.examples

import androidx.preference.PreferenceManager
import com.velsavio.oneringandroid.privacy.PrivacyHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Reads the consent that a CMP stored, before and after the CMP dialog was shown. */
@RunWith(RobolectricTestRunner::class)
class PrivacyExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // Nothing has been stored yet, so this prints what the helper reports when there is no
        // consent data at all.
        println("before the CMP: vendor 3 ${PrivacyHelper.getVendorConsentStatus(3, context)}, " +
            "TCF string ${PrivacyHelper.getTCFConsentString(context)}")

        // What a CMP stores once the user answered its dialog
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_VendorConsents", "0110")
            .putString("IABTCF_AddtlConsent", "2~7.89.1301~dv.33")
            .putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB")
            .apply()

        // apply() updates the in-memory preferences at once, so these reads already see the new
        // values even before the disk write; the vendors and providers are queried as neighbouring
        // pairs, 3 and 4, then 89 and 90.
        println("vendor 3: ${PrivacyHelper.getVendorConsentStatus(3, context)}")
        println("vendor 4: ${PrivacyHelper.getVendorConsentStatus(4, context)}")
        println("provider 89: ${PrivacyHelper.getAdditionalConsentStatus(89, context)}")
        println("provider 90: ${PrivacyHelper.getAdditionalConsentStatus(90, context)}")
        println("TCF string: ${PrivacyHelper.getTCFConsentString(context)}")
    }
}
