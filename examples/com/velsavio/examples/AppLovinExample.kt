package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.velsavio.madsandroidsdk.MAdsSDK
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
import java.time.Duration

/** The game's ads with AppLovin mediation: a banner, an interstitial and a rewarded video, printing every event. */
@RunWith(RobolectricTestRunner::class)
class AppLovinExample {
    /** The game calls the ads from its main thread */
    private fun onMain(block: suspend () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { block() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        MAdsSDK.setUserId("player-42")
        onMain { MAdsSDK.startMediation(Mediations.AppLovin, MediationInitParameters(activity, "example-sdk-key"), AdMobExample.PrintingListener("mediation")) }
        println("initialized: ${MAdsSDK.isInitialized}, mediation: ${MAdsSDK.getMediationName()}")

        val banner = MAdsSDK.createBannerAd("main-menu-banner", AdMobExample.PrintingListener("banner"))!!
        banner.setBackgroundColor(0xFF000000)
        banner.setRefreshTime(30)
        onMain { banner.load(AdLoadParameters(activity)) }
        banner.getBannerView()?.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        banner.stopAutoRefresh()
        banner.destroyBannerAd()

        val interstitial = MAdsSDK.createInterstitialAd("level-end-interstitial", AdMobExample.PrintingListener("interstitial"))!!
        onMain { interstitial.load(AdLoadParameters(activity)) }
        onMain { interstitial.show(AdShowParameters(activity)) }
        onMain { interstitial.destroy() }

        val rewarded = MAdsSDK.createRewardedVideoAd("extra-life-rewarded", AdMobExample.PrintingListener("rewarded"))!!
        onMain { rewarded.load(AdLoadParameters(activity)) }
        onMain { rewarded.show(AdShowParameters(activity, mapOf("level" to "7"))) }
        onMain { rewarded.destroy() }
    }
}
