package com.velsavio.madsandroidsdk.mediation

/**
 * The mediations the SDK can start; MediationManagerLoader finds each one's manager by its name.
 */
enum class Mediations(val mediationName: String) {
    AdMob("AdMob"),
    AppLovin("AppLovin")
}
