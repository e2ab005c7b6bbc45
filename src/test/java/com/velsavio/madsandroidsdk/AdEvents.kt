/*
 * Test helpers for the MAds SDK. AdEvents listens to manager, banner and rewarded events and turns
 * each callback into a string. onMain runs a suspend block on the main dispatcher and drains the
 * Robolectric main looper. resetSdk clears MAdsSDK's process-wide settings between tests. Tests
 * compare events against whole expected lists, so the strings produced here are part of what they
 * assert.
 */
package com.velsavio.madsandroidsdk

import android.os.Looper
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Records what the SDK reports, one line an event. */
class AdEvents : IMediationManagerListener, IMediationAdBannerEventListener, IMediationAdRewardedVideoEventListener {
    val events = mutableListOf<String>()
    /**
     * Only ad callbacks add an info, while init callbacks add just an event. After "initialized",
     * infos[0] therefore belongs to events[1].
     */
    val infos = mutableListOf<MediationAdInfo>()

    private fun add(event: String, info: MediationAdInfo) {
        events.add(event)
        infos.add(info)
    }

    override fun onMediationInitializationSuccess() { events.add("initialized") }
    override fun onMediationInitializationFailure(failureReason: FailureReason, message: String) { events.add("init failed $failureReason") }
    override fun onAdLoaded(adInfo: MediationAdInfo) = add("loaded", adInfo)
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) = add("load failed", adInfo)
    override fun onAdShown(adInfo: MediationAdInfo) = add("shown", adInfo)
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String) = add("show failed$error", adInfo)
    override fun onAdClicked(adInfo: MediationAdInfo) = add("clicked", adInfo)
    override fun onAdDismissed(adInfo: MediationAdInfo) = add("dismissed", adInfo)
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) = add("paid $revenue $currency", adInfo)
    override fun onAdExpanded(adInfo: MediationAdInfo) = add("expanded", adInfo)
    override fun onAdCollapsed(adInfo: MediationAdInfo) = add("collapsed", adInfo)
    override fun onAdRewarded(adInfo: MediationAdInfo, rewardType: String, rewardAmount: Int) = add("reward $rewardAmount $rewardType", adInfo)
}

/** Runs a call of the SDK as the game does, from the main thread, then lets the main thread run. */
fun onMain(block: suspend () -> Unit) {
    // Dispatchers.Main only posts the block to the main looper; the idle on the next line runs it,
    // along with work it posts, before the test goes on.
    CoroutineScope(Dispatchers.Main).launch { block() }
    shadowOf(Looper.getMainLooper()).idle()
}

/** MAdsSDK keeps its settings for the process: each test starts from none. */
fun resetSdk() {
    // With no manager, MAdsSDK acts as not started; for example, createBannerAd returns null.
    MAdsSDK.mediationManager = null
    MAdsSDK.dataProtectionPolicy = null
    MAdsSDK.childrenOnlineProtectionPolicy = null
    MAdsSDK.userId = null
    MAdsSDK.debugLogs = false
    MAdsSDK.deviceIds = null
}
