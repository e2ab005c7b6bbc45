/*
 * Maps a network name to the first KnownNetwork, in declaration order, whose pattern matches the
 * lowercased name; otherwise returns the name with spaces turned into underscores.
 */
package com.velsavio.madsandroidsdk.mediation.network

internal object NetworkNameNormalizer {

    fun normalizeNetworkName(name: String): String {
        val lower = name.lowercase()

        for (network in KnownNetwork.entries) {
            if (Regex(network.pattern).containsMatchIn(lower)) {
                return network.name
            }
        }

        return name.replace(" ", "_")
    }
}
