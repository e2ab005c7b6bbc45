/*
 * Repeats the AdMob run with AppLovin, reusing AdMobExample's onMain and PrintingListener, and
 * adds banner auto refresh. The refresh time is set before the load, the main looper's clock is
 * then advanced by that many seconds, and auto refresh is stopped before the banner is destroyed.
 */
package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The game's ads with AppLovin mediation: a banner, an interstitial and a rewarded video, printing every event. */
@RunWith(RobolectricTestRunner::class)
class AppLovinExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        MAdsSDK.setUserId("player-42")
        // AppLovin's init parameters take a key string in addition to the activity.
        AdMobExample.onMain { MAdsSDK.startMediation(Mediations.AppLovin, MediationInitParameters(activity, "example-sdk-key"), AdMobExample.PrintingListener("mediation")) }
        println("initialized: ${MAdsSDK.isInitialized}, mediation: ${MAdsSDK.getMediationName()}")

        val banner = MAdsSDK.createBannerAd("main-menu-banner", AdMobExample.PrintingListener("banner"))!!
        banner.setBackgroundColor(0xFF000000)
        banner.setRefreshTime(30)
        AdMobExample.onMain { banner.load(AdLoadParameters(activity)) }
        banner.getBannerView()?.performClick()
        // idleFor advances the paused main looper's clock by 30 seconds and runs every task that
        // falls due in that span, matching the 30-second refresh time set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        banner.stopAutoRefresh()
        banner.destroyBannerAd()

        AdMobExample.playFullScreenAds(activity)
    }
}
