/*
 * Loads a mediation manager singleton by reflection. The enum constant's name builds a class name,
 * and that class's static INSTANCE field, which a Kotlin object exposes, is read and cast to
 * AMediationManager.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.base.AMediationManager

internal object MediationManagerLoader {
    fun loadManager(mediation: Mediations): AMediationManager? {
        return try {
            val className = resolveManagerClassName(mediation)
            val cls = Class.forName(className)
            val field = cls.getDeclaredField("INSTANCE")
            val instance = field.get(null)
            instance as? AMediationManager
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Resolves fully qualified mediation class name by convention.
     */
    fun resolveManagerClassName(mediation: Mediations): String {
        val packageName = mediation.name.lowercase()
        // For Mediations.AdMob this gives
        // "com.velsavio.madsandroidsdk.mediations.admob.AdMobMediationManager".
        return "com.velsavio.madsandroidsdk.mediations.$packageName.${mediation.name}MediationManager"
    }
}
