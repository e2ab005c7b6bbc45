/*
 * Drives MessageBox dialogs under Robolectric and checks the AlertDialog buttons and the calls
 * reported to the game in NativeCalls. show passes id 77 and a message id, and every report
 * carries 77, so the tests follow the lifecycle and button reports of that one box. Dialog work
 * runs through the main looper, so idle comes before reading the latest AlertDialog or the
 * recorded calls. The last test checks which store page openAppMarketPage opens.
 */
package com.velsavio.rate

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.KeyEvent
import com.velsavio.framework.VelsavioActivity
import com.velsavio.gamenative.NativeCalls
import net.nortarix.pooltrickshots.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MessageBoxTest {
    private val activity = Robolectric.buildActivity(VelsavioActivity::class.java).setup().get()
    private lateinit var messageBox: MessageBox

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Shows a box with the given message id and titles and returns the dialog Robolectric saw
     * last.
     */
    private fun show(msgId: Int, cancelable: Boolean, vararg titles: String): AlertDialog {
        messageBox.showMessageBox(77L, msgId, "Enjoying the game?", "Rate it", cancelable, arrayOf(*titles))
        idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Titles come in positive, negative, neutral order; a button with no title reads as empty.
     */
    private fun titles(dialog: AlertDialog) = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
        DialogInterface.BUTTON_NEUTRAL).map { dialog.getButton(it).text.toString() }

    @Before
    fun create() {
        NativeCalls.clear()
        messageBox = MessageBox()
    }

    @Test
    fun buttonPressIsReportedWithItsIndex() {
        val dialog = show(5, true, "Rate", "Later", "Never")
        assertTrue(dialog.isShowing)
        assertEquals(listOf("Rate", "Later", "Never"), titles(dialog))

        // Pressing the neutral button reports index 2, after a will-disappear call.
        // closeMessageBox(5) afterwards gives a second will-disappear and then the did-disappear.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        messageBox.closeMessageBox(5)
        idle()
        assertEquals(listOf("ratePopupWillAppear(77)", "ratePopupDidAppear(77)", "ratePopupWillDisappear(77)",
            "handleButtonPressNative(77, 5, 2)", "ratePopupWillDisappear(77)", "ratePopupDidDisappear(77)"), NativeCalls.all())
    }

    @Test
    fun oneTwoAndFourButtons() {
        // One title fills only the positive button; two fill positive and negative.
        assertEquals(listOf("OK", "", ""), titles(show(1, true, "OK")))
        assertEquals(listOf("Yes", "No", ""), titles(show(2, true, "Yes", "No")))
        // An AlertDialog holds three buttons: the fourth title takes the second one's place
        assertEquals(listOf("A", "D", "C"), titles(show(4, true, "A", "B", "C", "D")))
    }

    @Test
    fun hideDismissesTheDialog() {
        val dialog = show(3, false, "OK")
        // Hiding by message id dismisses the dialog and reports both disappear calls.
        messageBox.hideMessageBox(3)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("ratePopupWillDisappear(77)", "ratePopupDidDisappear(77)"), NativeCalls.all().takeLast(2))
    }

    @Test
    fun backKeyClosesACancelableDialogOnly() {
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        val fixed = show(8, false, "OK")
        // A non-cancelable box ignores the back key; a cancelable one closes and reports
        // did-disappear.
        fixed.dispatchKeyEvent(back)
        assertTrue(fixed.isShowing)

        val cancelable = show(9, true, "OK")
        cancelable.dispatchKeyEvent(back)
        assertFalse(cancelable.isShowing)
        assertEquals("ratePopupDidDisappear(77)", NativeCalls.all().last())
    }

    @Test
    fun opensTheStorePageInTheStoreAppElseOnTheWeb() {
        // With nothing registered for the market intent, the page opens as a Play web URL.
        messageBox.openAppMarketPage(BuildConfig.APPLICATION_ID)
        idle()
        assertEquals("https://play.google.com/store/apps/details?id=net.nortarix.pooltrickshots",
            shadowOf(activity).nextStartedActivity.data.toString())

        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "com.android.vending.AssetBrowserActivity"
                packageName = "com.android.vending"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }
        }
        // Registers the store app for the exact market URI built here, hl=en included, so the next
        // call starts the store package with that URI.
        val marketIntent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=net.nortarix.pooltrickshots&hl=en"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(marketIntent, store)
        messageBox.openAppMarketPage(BuildConfig.APPLICATION_ID)
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.vending", started.component!!.packageName)
        assertEquals("market://details?id=net.nortarix.pooltrickshots&hl=en", started.data.toString())
    }
}
