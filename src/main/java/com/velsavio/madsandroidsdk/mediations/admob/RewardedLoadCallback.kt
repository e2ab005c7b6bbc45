/*
 * Receives the rewarded load result from the AdMob SDK. It stores the loaded ad on the owner, or
 * clears it on failure. Either way, it reports a MediationAdInfo built from the response info: the
 * adapter class name, ad source id and ad source instance id. When the response info is missing,
 * it falls back to an empty MediationAdInfo.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

internal class RewardedLoadCallback(private val owner: AdMobRewardedVideo) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Clearing the field keeps a stale ad from being shown after a failed reload.
        owner.rewardedAd = null
        owner.onAdLoadFailed(
            adError.responseInfo?.let {
                MediationAdInfo(
                    it.mediationAdapterClassName,
                    it.loadedAdapterResponseInfo?.adSourceId,
                    it.loadedAdapterResponseInfo?.adSourceInstanceId
                )
            } ?: MediationAdInfo(),
            AdMobErrors.describeAdError(adError)
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        // The ad is stored before onAdLoaded, so a listener that shows right away finds it ready.
        owner.rewardedAd = ad
        owner.onAdLoaded(ad.responseInfo?.let {
            MediationAdInfo(
                it.mediationAdapterClassName,
                it.loadedAdapterResponseInfo?.adSourceId,
                it.loadedAdapterResponseInfo?.adSourceInstanceId
            )
        } ?: MediationAdInfo())
    }
}
