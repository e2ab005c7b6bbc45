/*
 * Runs the mediation start-up for a manager. It first resolves a Context, failing early without
 * one. It then makes the context globally available, pushes each stored setting into the manager,
 * and only then starts the network SDK.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils

internal suspend fun initializeMediation(mediationManager: AMediationManager, mediationInitParameters: MediationInitParameters) {

    // Without a context, the failure is reported and the function returns before any setting is
    // applied or initMediation runs.
    val context = mediationInitParameters.getContext() ?: run {
        mediationManager.mediationInitializationFailure(FailureReason.ContextNotAvailable, "Context not available to initialize the mediation.")
        return
    }

    MediationUtils.setContext(context)

    // Re-apply settings made before the manager existed
    mediationManager.setLoggingDebug(mediationManager.debugLogs)
    mediationManager.dataProtectionPolicy?.let {
        mediationManager.setDataProtectionPolicy(it)
    }
    mediationManager.childrenOnlineProtectionPolicy?.let {
        mediationManager.setChildrenOnlinePrivacyProtection(it)
    }
    mediationManager.userId?.let {
        mediationManager.setUserId(it)
    }
    // An empty list is skipped, so test mode is only enabled with at least one device id.
    mediationManager.testModeDeviceIds?.let {
        if (it.isNotEmpty()) mediationManager.setTestMode(it)
    }

    // Called last so that logging, privacy, user and test settings are already in place when the
    // network SDK starts.
    mediationManager.initMediation(context, mediationInitParameters)
}
