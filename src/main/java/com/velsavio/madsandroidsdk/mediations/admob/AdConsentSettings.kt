package com.velsavio.madsandroidsdk.mediations.admob

/**
 * The consent last set through AdMob mediation, turned into the "npa" and "rdp" extras of each
 * ad request; null while no choice was made.
 */
internal object AdConsentSettings {
    var gdprOptIn: Boolean? = null
    var ccpaOptOut: Boolean? = null
}
