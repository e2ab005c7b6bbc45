/*
 * Runs the AdMob mediation end to end through MAdsSDK under Robolectric. It covers the start, and
 * how privacy, child, test-device and user-id settings reach the Mobile Ads request configuration
 * and each request's extras. It also covers loading, showing and destroying banner, interstitial
 * and rewarded ads. Before each test, reset clears MAdsSDK, the manager's initialized flag, the
 * stored consent and the global request configuration, all of which are static. start() calls
 * startMediation, then onMain so the start coroutine finishes before any assert.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import androidx.preference.PreferenceManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.velsavio.madsandroidsdk.AdEvents
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.onMain
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.resetSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdMobMediationTest {
    /**
     * One set-up Activity serves as both load and show context; its applicationContext is used to
     * test a show without an Activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = AdEvents()
    /**
     * The info expected for an AdMob-served ad: the AdMobAdapter class name as network, "admob" as
     * network id, and the placement name given at creation.
     */
    private val admobInfo = { unit: String -> MediationAdInfo(AdMobAdapter::class.java.name, "admob", unit) }

    @Before
    fun reset() {
        resetSdk()
        // The flag is static, so it is cleared to make each start() run a full initialization.
        AdMobMediationManager.initialized = false
        AdConsentSettings.gdprOptIn = null
        AdConsentSettings.ccpaOptOut = null
        // Puts back an empty global request configuration, so child, under-age and test-device
        // tags from one test do not appear in the next.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
    }

    private fun start() {
        MAdsSDK.startMediation(Mediations.AdMob, MediationInitParameters(activity), events)
        // The empty block only drains the main looper, letting the start coroutine that
        // initializeManager launched complete.
        onMain { }
    }

    @Test
    fun startsAdMobMediation() {
        // Before any start there is no manager, so ad creation returns null.
        assertNull(MAdsSDK.createBannerAd("banner", events))
        start()
        assertEquals(listOf("initialized"), events.events)
        assertTrue(MAdsSDK.isInitialized)
        assertEquals("AdMob", MAdsSDK.getMediationName())
    }

    @Test
    fun settingsBeforeTheStartAreAppliedAtTheStart() {
        // These are set before startMediation; the asserts below show they are applied when AdMob
        // starts.
        MAdsSDK.setCCPADataProtectionPolicy(true)
        MAdsSDK.setChildrenOnlinePrivacyProtection(true)
        MAdsSDK.setTestMode(listOf("device-1"))
        MAdsSDK.setUserId("player-7")
        start()

        val configuration = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.tagForChildDirectedTreatment)
        assertEquals(listOf("device-1"), configuration.testDeviceIds)
        assertEquals(true, AdConsentSettings.ccpaOptOut)
        // A CCPA opt-out of true lands both in AdConsentSettings and as gad_rdp = 1 in the default
        // shared preferences; -1 is only the default for a missing key.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1))

        val rewarded = MAdsSDK.createRewardedVideoAd("rewarded", events) as AdMobRewardedVideo
        onMain { rewarded.load(AdLoadParameters(activity)) }
        val ad = rewarded.rewardedAd!!
        val extras = ad.adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!
        assertEquals(1, extras.getInt("rdp"))
        // No GDPR choice was made, so gdprOptIn is null and the request carries no npa extra.
        assertFalse(extras.containsKey("npa"))
        onMain { rewarded.show(AdShowParameters(activity)) }
        // Checked after show: the user id set before the start is in the ad's server-side
        // verification options.
        assertEquals("player-7", ad.serverSideVerificationOptions!!.userId)
    }

    @Test
    fun settingsAfterTheStartApplyAtOnce() {
        start()
        MAdsSDK.setGDPRDataProtectionPolicy(false)
        MAdsSDK.setChildrenOnlinePrivacyProtection(true)
        MAdsSDK.setTestMode(listOf("device-2"))

        val configuration = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, configuration.tagForUnderAgeOfConsent)
        // Here, setting child protection after the start leaves child-directed treatment
        // UNSPECIFIED. The same setting made before the start gave
        // TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, configuration.tagForChildDirectedTreatment)
        assertEquals(listOf("device-2"), configuration.testDeviceIds)
        assertEquals(false, AdConsentSettings.gdprOptIn)

        val interstitial = MAdsSDK.createInterstitialAd("interstitial", events) as AdMobInterstitial
        onMain { interstitial.load(AdLoadParameters(activity)) }
        // npa is stored as the string "1", whereas rdp above is read as an Int.
        assertEquals("1", interstitial.interstitialAd!!.adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        val rewarded = MAdsSDK.createRewardedVideoAd("rewarded", events) as AdMobRewardedVideo
        onMain { rewarded.load(AdLoadParameters(activity)) }
        assertEquals("1", rewarded.rewardedAd!!.adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun bannerLoadsPaysAndIsDestroyed() {
        start()
        val banner = MAdsSDK.createBannerAd("banner-unit", events)!!
        // The TABLET default size comes out as AdSize.LEADERBOARD, as checked below.
        banner.bannerDefaultSize = AMediationAdBanner.BannerDefaults.TABLET
        // The ARGB Long 0xFF204080 must come back, converted to Int, as the view's ColorDrawable
        // color.
        banner.setBackgroundColor(0xFF204080)
        onMain { banner.load(AdLoadParameters(activity)) }

        val view = banner.getBannerView() as com.google.android.gms.ads.AdView
        assertEquals(AdSize.LEADERBOARD, view.adSize)
        assertEquals(0xFF204080.toInt(), (view.background as ColorDrawable).color)
        // No shown event yet: for this banner, shown is reported on the click, right after
        // clicked.
        assertEquals(listOf("initialized", "loaded", "paid 0.0015 USD"), events.events)
        assertEquals(admobInfo("banner-unit"), events.infos[0])
        view.performClick()
        assertEquals(listOf("clicked", "shown"), events.events.takeLast(2))

        banner.destroyBannerAd()
        // After destroyBannerAd, isAdReady is false.
        assertFalse(banner.isAdReady())
    }

    @Test
    fun emptyPlacementFailsTheLoad() {
        start()
        // An empty placement is accepted at creation but fails at load, and leaves no ad ready.
        val banner = MAdsSDK.createBannerAd("", events)!!
        val interstitial = MAdsSDK.createInterstitialAd("", events)!!
        onMain { banner.load(AdLoadParameters(activity)); interstitial.load(AdLoadParameters(activity)) }
        assertEquals(listOf("initialized", "load failed", "load failed"), events.events)
        assertFalse(banner.isAdReady())
        assertFalse(interstitial.isAdReady())
    }

    @Test
    fun interstitialShowsOnAnActivityOnly() {
        start()
        val interstitial = MAdsSDK.createInterstitialAd("interstitial-unit", events)!!
        // Traced in order: a show before load fails as not ready, and a show with the application
        // context fails with Context not available even though the ad is loaded. Only the show on
        // the Activity succeeds.
        onMain { interstitial.show(AdShowParameters(activity)) }
        onMain { interstitial.load(AdLoadParameters(activity)) }
        onMain { interstitial.show(AdShowParameters(activity.applicationContext)) }
        assertTrue(interstitial.isAdReady())
        onMain { interstitial.show(AdShowParameters(activity)) }

        assertEquals(listOf("initialized", "show failed The ad is not ready to be displayed", "loaded",
            "show failed Context not available", "shown", "paid 0.0015 USD", "dismissed"), events.events)
        assertEquals(admobInfo("interstitial-unit"), events.infos.last())
        // After dismissal the interstitial is no longer ready, so each load allows one show.
        assertFalse(interstitial.isAdReady())
    }

    @Test
    fun rewardedVideoRewardsWithTheUserIdAndCustomData() {
        start()
        // Set after the start, this user id still ends up in the ad's server-side verification
        // options at show.
        MAdsSDK.setUserId("player-9")
        val rewarded = MAdsSDK.createRewardedVideoAd("rewarded-unit", events) as AdMobRewardedVideo
        onMain { rewarded.load(AdLoadParameters(activity)) }
        val ad = rewarded.rewardedAd!!
        // The single custom entry's value "12" becomes the verification custom data.
        onMain { rewarded.show(AdShowParameters(activity, mapOf("level" to "12"))) }

        // The rewarded flow reports shown, paid, reward and dismissed, in that order.
        assertEquals(listOf("initialized", "loaded", "shown", "paid 0.0015 USD", "reward 10 coins", "dismissed"), events.events)
        assertEquals("player-9", ad.serverSideVerificationOptions!!.userId)
        assertEquals("12", ad.serverSideVerificationOptions!!.customData)

        // A fresh load followed by destroy leaves nothing ready.
        onMain { rewarded.load(AdLoadParameters(activity)) }
        onMain { rewarded.destroy() }
        assertFalse(rewarded.isAdReady())
    }

    @Test
    fun debuggerOpensTheAdInspector() {
        start()
        MAdsSDK.showMediationDebugger()
        // Drains the main looper before the log is checked.
        onMain { }
        // Robolectric's ShadowLog captures android.util.Log output; the test looks for the Ad
        // Inspector message under the MobileAds tag.
        assertTrue(ShadowLog.getLogsForTag("MobileAds").any { it.msg == "Ad Inspector opened" })
    }
}
