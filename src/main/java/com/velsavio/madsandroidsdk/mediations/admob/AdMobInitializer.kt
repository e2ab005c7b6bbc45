/*
 * Starts the AdMob SDK with a stored context. When the SDK reports that setup has finished, it
 * marks AdMobMediationManager as initialized and then reports success to it.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

internal class AdMobInitializer(private val context: Context) {
    operator fun invoke() = MobileAds.initialize(context, ::onInitializationComplete)

    private fun onInitializationComplete(
        initializationStatus: InitializationStatus
    ) {
        // The flag is set before the success call, so code that runs on that notification already
        // sees the manager as initialized.
        AdMobMediationManager.initialized = true
        AdMobMediationManager.mediationInitializationSuccess()
    }
}
