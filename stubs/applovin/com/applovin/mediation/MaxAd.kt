/* Stand-in for the AppLovin SDK (MAX), not the real library: see README.md. */
package com.applovin.mediation

/** An ad MAX served: the network that won, its placement, the ad unit, and the revenue in USD */
class MaxAd(val networkName: String, val networkPlacement: String, val adUnitId: String, val revenue: Double)

class MaxError(val code: Int, val message: String)

class MaxReward(val label: String, val amount: Int)

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
