/*
 * Checks how PrivacyHelper reads the IAB TCF values a consent platform keeps in the default shared
 * preferences: vendor consent bits, the additional-consent provider list and the TC string.
 */
package com.velsavio.oneringandroid.privacy

import android.util.Log
import androidx.preference.PreferenceManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PrivacyHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun store(key: String, value: String) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit()

    @Test
    fun readsTheCmpValues() {
        store("IABTCF_VendorConsents", "0110")
        store("IABTCF_AddtlConsent", "2~7.89.1301~dv.33")
        store("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB")

        // Position 3 of "0110" is "1". In the additional-consent string, the provider ids are the
        // dot-separated middle part between the tildes, which holds 89.
        assertTrue(PrivacyHelper.getVendorConsentStatus(3, context))
        assertTrue(PrivacyHelper.getAdditionalConsentStatus(89, context))
        assertEquals("CPXxRfAPXxRfAAfKABENB", PrivacyHelper.getTCFConsentString(context))
    }

    @Test
    fun nothingStoredGivesNoConsentAndAnErrorLog() {
        assertFalse(PrivacyHelper.getVendorConsentStatus(1, context))
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(1, context))
        assertNull(PrivacyHelper.getTCFConsentString(context))
        // Of the three lookups, two log an error under ONE_RING when nothing is stored.
        assertEquals(2, ShadowLog.getLogsForTag("ONE_RING").count { it.type == Log.ERROR })
    }

    @Test
    fun vendorPositionsCountFromOne() {
        store("IABTCF_VendorConsents", "10")
        // In "10", position 1 is "1" and position 2 is "0"; positions 0 and 3 fall outside the
        // string and give false.
        assertTrue(PrivacyHelper.getVendorConsentStatus(1, context))
        assertFalse(PrivacyHelper.getVendorConsentStatus(2, context))
        assertFalse(PrivacyHelper.getVendorConsentStatus(0, context))
        assertFalse(PrivacyHelper.getVendorConsentStatus(3, context))
    }

    @Test
    fun additionalConsentNeedsThreePartsAndDropsNonNumbers() {
        store("IABTCF_AddtlConsent", "2~7.x.1301~dv.33")
        // The non-number "x" is dropped without losing 1301, and 33 after the second tilde is not
        // read as a provider id. With only two parts, nothing counts as consented.
        assertTrue(PrivacyHelper.getAdditionalConsentStatus(1301, context))
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(33, context))

        store("IABTCF_AddtlConsent", "2~7.89")
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(7, context))
    }
}
