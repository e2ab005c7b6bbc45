/*
 * Drives the AppLovin mediation through MAdsSDK under Robolectric and checks two things: what
 * reaches the AppLovin SDK, and which callbacks arrive on the shared AdEvents recorder. Each test
 * starts the mediation and runs its ad calls inside onMain. It then compares the ordered event
 * strings and the last MediationAdInfo. The AppLovin ad classes post load results, revenue and
 * display callbacks to the main looper. So every check that expects a callback comes after an
 * onMain call or a looper idle. resetSdk runs before each test, so one test's initialisation and
 * settings do not carry over.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.preference.PreferenceManager
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velsavio.madsandroidsdk.AdEvents
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.onMain
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.resetSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLovinMediationTest {
    /**
     * One Activity per test instance serves as the context for init, loads and shows.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = AdEvents()
    /**
     * A getter, so the instance tied to this activity is looked up on each use, after start has
     * run.
     */
    private val sdk get() = AppLovinSdk.getInstance(activity)
    /**
     * Builds the MediationAdInfo expected for a served ad: every ad comes from network AppLovin
     * with placement "<unit>-placement", so "banner-unit" gives "banner-unit-placement".
     */
    private val maxInfo = { unit: String -> MediationAdInfo("AppLovin", "$unit-placement", unit) }

    @Before
    fun reset() = resetSdk()

    /**
     * A null appKey takes the init-failure path checked in anAppKeyIsNeeded. The empty onMain lets
     * the init result be recorded before callers assert on it.
     */
    private fun start(appKey: String? = "app-key") {
        MAdsSDK.startMediation(Mediations.AppLovin, MediationInitParameters(activity, appKey), events)
        onMain { }
    }

    /**
     * True if any log line Robolectric captured under the tag contains the text. It is used where
     * a setting is only reported, not applied.
     */
    private fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(message) }

    @Test
    fun startsOnceTheSdkIsInitialized() {
        start()
        assertEquals(listOf("initialized"), events.events)
        assertTrue(MAdsSDK.isInitialized)
        assertEquals("AppLovin", MAdsSDK.getMediationName())
        assertEquals("max", sdk.initializationConfiguration!!.mediationProvider)
    }

    @Test
    fun anAppKeyIsNeeded() {
        start(appKey = null)
        assertEquals(listOf("init failed MediationInvalidInitParameters"), events.events)
    }

    @Test
    fun settingsReachTheSdk() {
        // Some settings are made before start, so they must be handed over at init, and others
        // after start. Debug logging is switched off at the end to check that the latest value
        // wins.
        MAdsSDK.setLoggingDebug(true)
        MAdsSDK.setUserId("player-5")
        MAdsSDK.setTestMode(listOf("device-1"))
        start()
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        MAdsSDK.setCCPADataProtectionPolicy(true)
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity))
        MAdsSDK.setTestNetwork("Pangle")
        MAdsSDK.setChildrenOnlinePrivacyProtection(true)
        MAdsSDK.setLoggingDebug(false)

        assertFalse(sdk.settings.isVerboseLoggingEnabled)
        assertEquals("player-5", sdk.settings.userIdentifier)
        assertEquals(listOf("device-1"), sdk.initializationConfiguration!!.testDeviceAdvertisingIds)
        assertEquals("Pangle", sdk.settings.extraParameters["test_mode_network"])
        // Children privacy protection has no AppLovin setting, so it only shows up as a ONE_RING
        // log line.
        assertTrue(logged("ONE_RING", "AppLovin doesn't support Children Privacy Protection"))
    }

    @Test
    fun bannerRefreshesExpandsAndPays() {
        MAdsSDK.setLoggingDebug(true)
        start()
        val banner = MAdsSDK.createBannerAd("banner-unit", events)!!
        // 15 seconds becomes the banner view's ad_refresh_seconds extra parameter, which the view
        // reads when it schedules its next reload.
        banner.setRefreshTime(15)
        banner.setBackgroundColor(0xFF336699)
        onMain { banner.load(AdLoadParameters(activity)) }
        val view = banner.getBannerView() as MaxAdView
        assertEquals("15", view.extraParameters["ad_refresh_seconds"])
        assertEquals(0xFF336699.toInt(), (view.background as ColorDrawable).color)
        // "paid" follows "loaded" because the banner posts the revenue callback to the main
        // handler, while onAdLoaded is called directly after that post.
        assertEquals(listOf("initialized", "loaded", "paid 0.0015 USD"), events.events)
        assertEquals(maxInfo("banner-unit"), events.infos.last())

        // A click on a loaded banner reports clicked and expanded at once and posts collapsed. So
        // the empty onMain is needed before the last three events can match.
        view.performClick()
        onMain { }
        assertEquals(listOf("clicked", "expanded", "collapsed"), events.events.takeLast(3))

        // 60 is accepted and 5 is rejected with a log, so the parameter stays at 60.
        banner.setRefreshTime(60)
        banner.setRefreshTime(5)
        assertEquals("60", view.extraParameters["ad_refresh_seconds"])
        assertTrue(logged("ONE_RING", "Invalid Banner Refresh Time"))

        // The reload scheduled 15 seconds after the first load fires inside this minute. Its load
        // posts revenue again and schedules the next reload with the 60-second value, which falls
        // outside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(listOf("loaded", "paid 0.0015 USD"), events.events.takeLast(2))
        // stopAutoRefresh removes the pending reload, so two more minutes pass with no event.
        banner.stopAutoRefresh()
        events.events.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertTrue(events.events.isEmpty())
        assertFalse(view.isAutoRefreshing)

        banner.destroyBannerAd()
        assertFalse(banner.isAdReady())
    }

    @Test
    fun emptyPlacementFailsTheLoad() {
        start()
        // An empty ad unit id makes the load answer with onAdLoadFailed, for banners and rewarded
        // ads alike, giving one "load failed" each.
        onMain { MAdsSDK.createBannerAd("", events)!!.load(AdLoadParameters(activity)) }
        onMain { MAdsSDK.createRewardedVideoAd("", events)!!.load(AdLoadParameters(activity)) }
        assertEquals(listOf("initialized", "load failed", "load failed"), events.events)
    }

    @Test
    fun interstitialShowsOnAnActivityOnly() {
        start()
        val interstitial = MAdsSDK.createInterstitialAd("interstitial-unit", events)!!
        onMain { interstitial.load(AdLoadParameters(activity)) }
        assertTrue(interstitial.isAdReady())
        // A show with an Application context fails with "Context not available" without using up
        // the loaded ad, so the following show with the activity still plays.
        onMain { interstitial.show(AdShowParameters(activity.application)) }
        onMain { interstitial.show(AdShowParameters(activity)) }
        // A successful show posts displayed, revenue and hidden in one main-thread task, recorded
        // as shown, paid and dismissed.
        assertEquals(listOf("initialized", "loaded", "show failed Context not available", "shown", "paid 0.0015 USD", "dismissed"),
            events.events)
        assertEquals(maxInfo("interstitial-unit"), events.infos.last())
        onMain { interstitial.destroy() }
        assertFalse(interstitial.isAdReady())
    }

    @Test
    fun rewardedVideoRewardsTheUser() {
        start()
        val rewarded = MAdsSDK.createRewardedVideoAd("rewarded-unit", events)!!
        onMain { rewarded.load(AdLoadParameters(activity)) }
        // The reward callback runs between revenue and hidden, giving "reward 1 extra_life" before
        // "dismissed".
        onMain { rewarded.show(AdShowParameters(activity, mapOf("level" to "4"))) }
        assertEquals(listOf("initialized", "loaded", "shown", "paid 0.0015 USD", "reward 1 extra_life", "dismissed"), events.events)
        // Showing clears the loaded ad, so another show would need a new load.
        assertFalse(rewarded.isAdReady())
        onMain { rewarded.destroy() }
    }

    @Test
    fun debuggerShowsTheSdksDebugger() {
        start()
        // The debugger is checked only through the AppLovinSdk log line, which appears once the
        // posted work has run.
        MAdsSDK.showMediationDebugger()
        onMain { }
        assertTrue(logged("AppLovinSdk", "Mediation Debugger shown"))
    }

    @Test
    fun adMobConsentReachesAppLovinPrivacySettings() {
        // Stores an IAB additional-consent string and clears AppLovin's own consent and
        // do-not-sell flags, then starts AdMob rather than AppLovin. The asserts show that the
        // GDPR and CCPA setters still write AppLovin's privacy settings in that setup.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_AddtlConsent", "2~1301.89~dv.").commit()
        AppLovinPrivacySettings.setHasUserConsent(false, activity)
        AppLovinPrivacySettings.setDoNotSell(false, activity)
        MAdsSDK.startMediation(Mediations.AdMob, MediationInitParameters(activity), events)
        onMain { }

        MAdsSDK.setGDPRDataProtectionPolicy(true)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        MAdsSDK.setCCPADataProtectionPolicy(true)
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity))
    }
}
