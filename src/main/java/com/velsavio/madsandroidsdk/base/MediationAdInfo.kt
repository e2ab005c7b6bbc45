package com.velsavio.madsandroidsdk.base

/**
 * Which network served an ad: the network (or its adapter), the network's id and its placement.
 */
data class MediationAdInfo(
    val network: String? = null,
    val networkId: String? = null,
    val placementId: String? = null
)
