package com.velsavio.madsandroidsdk.parameters

import android.content.Context

/**
 * What an ad shows with: the Activity, and custom data passed on to the mediation.
 */
class AdShowParameters(val context: Context?, val customParameters: Map<String, String>? = null)
