/*
 * Runs the game's AdMob ads under Robolectric and prints each callback they raise. A single
 * PrintingListener class handles mediation start, banner and rewarded events, and its label shows
 * which ad raised each event. Each SDK call that the game makes from its main thread goes through
 * onMain, which queues the call on Dispatchers.Main and drains the main looper before returning,
 * so calls happen in the written order. The test sets consent and the user id, starts mediation,
 * then loads, clicks and destroys a banner. It then hands the full-screen ads to
 * playFullScreenAds, which AppLovinExample also reuses.
 */
package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The game's ads with AdMob mediation: a banner, an interstitial and a rewarded video, printing every event. */
@RunWith(RobolectricTestRunner::class)
class AdMobExample {
    /** Prints each event of the ad it is named after */
    class PrintingListener(private val ad: String) : IMediationManagerListener, IMediationAdBannerEventListener,
        IMediationAdRewardedVideoEventListener {
        /**
         * Each override is an expression body that returns println's Unit, so a listener only
         * prints and changes no SDK state.
         */
        override fun onMediationInitializationSuccess() = println("$ad: mediation started")
        override fun onMediationInitializationFailure(failureReason: FailureReason, message: String) = println("$ad: start failed $failureReason $message")
        override fun onAdLoaded(adInfo: MediationAdInfo) = println("$ad: loaded $adInfo")
        override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) = println("$ad: load failed $error")
        override fun onAdShown(adInfo: MediationAdInfo) = println("$ad: shown")
        override fun onAdShowFailed(adInfo: MediationAdInfo, error: String) = println("$ad: show failed $error")
        override fun onAdClicked(adInfo: MediationAdInfo) = println("$ad: clicked")
        override fun onAdDismissed(adInfo: MediationAdInfo) = println("$ad: dismissed")
        /**
         * Revenue comes before currency in the text, e.g. an impression of 0.002 in USD on the
         * banner prints "banner: paid 0.002 USD".
         */
        override fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) = println("$ad: paid $revenue $currency")
        override fun onAdExpanded(adInfo: MediationAdInfo) = println("$ad: expanded")
        override fun onAdCollapsed(adInfo: MediationAdInfo) = println("$ad: collapsed")
        override fun onAdRewarded(adInfo: MediationAdInfo, rewardType: String, rewardAmount: Int) = println("$ad: reward $rewardAmount $rewardType")
    }

    companion object {
        /** The game calls the ads from its main thread */
        fun onMain(block: suspend () -> Unit) {
            // launch only dispatches the block onto the main looper, and Robolectric keeps it
            // queued there until the looper is idled.
            CoroutineScope(Dispatchers.Main).launch { block() }
            // idle() runs everything queued on the main looper, including the block and anything
            // it posts, so the block has run before the next statement; without it a load or show
            // could still be pending when destroy or the next print runs.
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** An interstitial and a rewarded video: loaded, shown and destroyed, as the game does between levels */
        fun playFullScreenAds(activity: Activity) {
            // !! turns a null from the factory into a NullPointerException, which ends the test at
            // once instead of passing a null ad along.
            val interstitial = MAdsSDK.createInterstitialAd("level-end-interstitial", PrintingListener("interstitial"))!!
            onMain { interstitial.load(AdLoadParameters(activity)) }
            onMain { interstitial.show(AdShowParameters(activity)) }
            // destroy is queued only after the show has been drained, which keeps load, show and
            // destroy strictly in that order.
            onMain { interstitial.destroy() }

            val rewarded = MAdsSDK.createRewardedVideoAd("extra-life-rewarded", PrintingListener("rewarded"))!!
            onMain { rewarded.load(AdLoadParameters(activity)) }
            // Besides the activity, the show gets a one-entry string map, level to 7.
            onMain { rewarded.show(AdShowParameters(activity, mapOf("level" to "7"))) }
            onMain { rewarded.destroy() }
        }
    }

    @Test
    fun run() {
        // setup() drives the Activity through create, start and resume, so the ads get a resumed
        // Activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Consent and the user id are set before startMediation, so they are already in place when
        // mediation starts.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        MAdsSDK.setUserId("player-42")
        onMain { MAdsSDK.startMediation(Mediations.AdMob, MediationInitParameters(activity), PrintingListener("mediation")) }
        // These are read right after onMain has drained the looper, so they reflect whatever
        // startMediation finished on the main thread.
        println("initialized: ${MAdsSDK.isInitialized}, mediation: ${MAdsSDK.getMediationName()}")

        val banner = MAdsSDK.createBannerAd("main-menu-banner", PrintingListener("banner"))!!
        // The colour is ARGB in a Long: 0xFF000000 has alpha 0xFF, fully opaque, with red, green
        // and blue at 0, i.e. black; the value is beyond Int's range, which fits the Long
        // property.
        banner.setBackgroundColor(0xFF000000)
        onMain { banner.load(AdLoadParameters(activity)) }
        // The safe call skips the click when there is no view; performClick fires the view's click
        // listener as a tap would.
        banner.getBannerView()?.performClick()
        banner.destroyBannerAd()

        playFullScreenAds(activity)
    }
}
