package com.velsavio.madsandroidsdk.privacy

/**
 * A privacy regulation's choice made by the user, handed to the mediation.
 */
interface DataProtectionPolicy

interface DataProtectionPolicyOptIn : DataProtectionPolicy {
    val optIn: Boolean
}

interface DataProtectionPolicyOptOut : DataProtectionPolicy {
    val optOut: Boolean
}

/** GDPR: optIn is the user's consent to personal data being used for targeted ads. */
class DataProtectionPolicyGDPR(override val optIn: Boolean) : DataProtectionPolicyOptIn

/** CCPA: optOut is the user's "Do not sell my information". */
class DataProtectionPolicyCCPA(override val optOut: Boolean) : DataProtectionPolicyOptOut
