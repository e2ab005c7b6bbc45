/*
 * Names the two privacy regulations, GDPR and CCPA, as enum values.
 */
package com.velsavio.madsandroidsdk.mediations.admob

enum class PrivacyRegulation {
    GDPR,
    CCPA
}
