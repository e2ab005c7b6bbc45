package com.velsavio.madsandroidsdk.base.listener

/**
 * Why a mediation failed to start.
 */
enum class FailureReason {
    MediationNotAvailable,
    MediationInvalidInitParameters,
    ContextNotAvailable
}
