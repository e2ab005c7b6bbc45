/*
 * Adds the reward callback, with its type and amount, to the common ad events.
 */
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.MediationAdInfo

interface IMediationAdRewardedVideoEventListener : IMediationAdEventListener {
    fun onAdRewarded(adInfo: MediationAdInfo, rewardType: String, rewardAmount: Int)
}
