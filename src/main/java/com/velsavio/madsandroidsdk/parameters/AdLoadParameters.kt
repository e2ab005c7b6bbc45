package com.velsavio.madsandroidsdk.parameters

import android.content.Context

/**
 * What an ad loads with; banners, interstitials and rewarded videos of some mediations need an Activity.
 */
class AdLoadParameters(val context: Context?)
