/* Stand-in for the Google Mobile Ads SDK, not the real library: see README.md. */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.serve

/** Shown once: shown, paid, the reward earned by watching it to the end, then dismissed. */
class RewardedAd private constructor(val responseInfo: ResponseInfo, internal val adRequest: AdRequest) : FullScreenAd() {
    internal var serverSideVerificationOptions: ServerSideVerificationOptions? = null
        private set

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions?) {
        serverSideVerificationOptions = options
    }

    fun show(activity: Activity, rewardListener: OnUserEarnedRewardListener) =
        play { rewardListener.onUserEarnedReward(RewardItem("coins", 10)) }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            serve(adUnitId, { callback.onAdLoaded(RewardedAd(it, request)) }, callback::onAdFailedToLoad)
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardItem(val type: String, val amount: Int)

/** The user id and custom data sent with the reward to the game's server */
class ServerSideVerificationOptions private constructor(val userId: String, val customData: String) {
    class Builder {
        private var userId = ""
        private var customData = ""

        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setCustomData(customData: String) = apply { this.customData = customData }
        fun build() = ServerSideVerificationOptions(userId, customData)
    }
}
