package com.velsavio.madsandroidsdk.base.listener

/**
 * Hears whether the mediation started by MAdsSDK.startMediation is ready.
 */
interface IMediationManagerListener {
    fun onMediationInitializationSuccess()

    fun onMediationInitializationFailure(failureReason: FailureReason, message: String)
}
