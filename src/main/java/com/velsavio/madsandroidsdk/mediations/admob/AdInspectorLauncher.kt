/*
 * Opens the AdMob Ad Inspector using the context held by MediationUtils. If that context is null,
 * invoking does nothing. When the inspector closes, a non-null error is logged at DEBUG level and
 * a clean close is ignored.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal class AdInspectorLauncher {
    operator fun invoke() {
        MediationUtils.context?.let {
            MobileAds.openAdInspector(it, ::onAdInspectorClosed)
        }
    }

    companion object {
        private fun onAdInspectorClosed(error: AdInspectorError?) {
            if(error != null) {
                MediationUtils.log(LogLevel.DEBUG, "AdMob - Ad Inspector - Error: $error")
            }
        }
    }
}
