/*
 * Exercises the newsfeed board under Robolectric by calling NewsfeedGUI's static bridges the way
 * the game's native side does. It then checks the popup's views and the calls recorded in
 * NativeCalls. Every test begins with a cleared Newsfeed singleton, a cleared NativeCalls and four
 * preloaded messages: three with id 1 and one with id 2, each carrying PNG bytes built by png.
 * Showing and dismissing the board take effect through the main looper, so idle runs before the
 * popup or the recorded calls are checked.
 */
package com.velsavio.newsfeed

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.velsavio.framework.VelsavioActivity
import com.velsavio.gamenative.NativeCalls
import com.velsavio.mcservices.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Calls NewsfeedGUI's bridges as the game's C++ side does, through JNI, which ignores Java's access. */
fun bridge(name: String, vararg arguments: Any?): Any? =
    NewsfeedGUI::class.java.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(null, *arguments)

/**
 * Encodes a blank RGB image of the given size as PNG, so each message has real pixel dimensions
 * for the popup sizing test.
 */
fun png(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

@RunWith(RobolectricTestRunner::class)
class NewsfeedTest {
    // The controller is kept so a test can drive the activity's lifecycle as well as reach its
    // resources.
    private val controller = Robolectric.buildActivity(VelsavioActivity::class.java).setup()
    // Read through Newsfeed.instance() on each use, since setup clears the singleton before every
    // test.
    private val gui get() = Newsfeed.instance().gui

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    // Looks up a view in the popup's current content and fails at once if it is absent.
    private fun view(id: Int): View = gui.popup.contentView.findViewById<View>(id)!!

    @Before
    fun freshNewsfeed() {
        // Clears the private instance field by reflection, so no state from the previous test is
        // left.
        Newsfeed::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        NativeCalls.clear()
        bridge("preloadMessage", 1, png(300, 500), false, true, "GET IT NOW")
        bridge("preloadMessage", 1, png(500, 300), true, true, "GET IT NOW")
        bridge("preloadMessage", 1, png(300, 500), false, true, "GET IT NOW")
        bridge("preloadMessage", 2, png(300, 500), false, false, "CLOSE")
    }

    @Test
    fun showsTheBoardAndReportsToTheGame() {
        // showBoard answers true for ids it can show; the popup is showing only after idle.
        assertEquals(true, bridge("showBoard", intArrayOf(1, 2)))
        idle()
        assertTrue(gui.popup.isShowing)
        assertEquals(true, bridge("isShowingNews"))
        assertEquals("GET IT NOW", (view(R.id.newsfeed_action_button_text) as TextView).text.toString())

        // Message 2 was preloaded with false in the fourth argument where message 1 has true, and
        // its get-it button shows as invisible.
        bridge("showNext")
        idle()
        assertEquals(View.INVISIBLE, view(R.id.newsfeed_button_get_it_now).visibility)
        bridge("showPrevious")
        idle()
        // Both the get-it button and the content image report newsfeedMessageGetItPressed for the
        // shown message, which is 1 again after showPrevious.
        view(R.id.newsfeed_button_get_it_now).performClick()
        view(R.id.newsfeed_imageview_content).performClick()

        bridge("dismissNewsfeedBoard")
        idle()
        assertEquals(false, bridge("isShowingNews"))
        // Three preloads of id 1 give two load reports, and each move between messages reports the
        // newly displayed id.
        assertEquals(listOf("newsfeedMessageLoaded(1)", "newsfeedMessageLoaded(1)", "newsfeedMessageLoaded(2)",
            "newsfeedBoardWillAppear()", "newsfeedBoardDidAppear()", "newsfeedMessageDisplayed(1)",
            "newsfeedMessageDisplayed(2)", "newsfeedMessageDisplayed(1)",
            "newsfeedMessageGetItPressed(1)", "newsfeedMessageGetItPressed(1)",
            "newsfeedBoardWillDisappear()", "newsfeedBoardDidDisappear()"), NativeCalls.all())
    }

    @Test
    fun theActivityStoppingDismissesTheBoard() {
        bridge("showBoard", intArrayOf(2))
        idle()
        assertEquals(View.INVISIBLE, view(R.id.newsfeed_button_prev).visibility)
        // Pausing and stopping the activity dismisses the board and reports the two disappear
        // calls.
        controller.pause().stop()
        idle()
        assertFalse(gui.isShowingNewsfeed())
        assertEquals(listOf("newsfeedBoardWillDisappear()", "newsfeedBoardDidDisappear()"), NativeCalls.all().takeLast(2))
    }

    @Test
    fun showingAnotherBoardWhileOneIsOpenKeepsItDismissable() {
        bridge("preloadMessage", 3, png(400, 500), false, true, "GET IT NOW")
        bridge("showBoard", intArrayOf(2))
        idle()
        // Keeps the first popup, so the check below shows that the close button in the second
        // board's content still dismisses it.
        val board = gui.popup
        bridge("showBoard", intArrayOf(3))
        idle()
        assertEquals(View.VISIBLE, view(R.id.newsfeed_button_get_it_now).visibility)
        view(R.id.newsfeed_button_close).performClick()
        idle()
        assertFalse(board.isShowing)
        assertEquals(listOf("newsfeedBoardWillDisappear()", "newsfeedBoardDidDisappear()"), NativeCalls.all().takeLast(2))
    }

    @Test
    fun unknownOrMissingMessagesAreNotShown() {
        // An empty id list and an id never preloaded both return false and leave the board hidden.
        assertFalse(gui.showBoardInternal(intArrayOf()))
        assertFalse(gui.showBoardInternal(intArrayOf(7)))
        assertFalse(gui.isShowingNewsfeed())
    }

    @Test
    fun messagesAreCountedRemovedAndCleared() {
        // The three preloads of id 1 count as one message, so ids 1 and 2 give 2.
        assertEquals(2, bridge("loadedMessagesCount"))
        bridge("removeNewsfeedMessage", 1)
        assertArrayEquals(intArrayOf(2), bridge("getLoadedMessages") as IntArray)
        bridge("clearNewsfeedMessages")
        assertEquals(0, bridge("loadedMessagesCount"))
    }

    @Test
    fun popupSizeFollowsTheImageAndTheFrame() {
        gui.showBoardInternal(intArrayOf(1))
        val metrics = controller.get().resources.displayMetrics
        val d = metrics.density
        // Portrait image 300x500 scaled to the display's height, plus the frame; then fitted in 94% of the display
        val frameWidth = (32 * 2 + 8 * 2 + 8 + 8) * d
        val frameHeight = (8 + 8 * 2 + 32 + 56 + 0 - 4 + 8) * d
        val scale = metrics.heightPixels / 500f
        var width = 300 * scale + frameWidth
        var height = 500 * scale + frameHeight
        val targetHeight = Math.round(metrics.heightPixels * 0.94f).toFloat()
        width *= targetHeight / height
        height = targetHeight
        assertEquals(width.toInt(), gui.popup.width)
        assertEquals(height.toInt(), gui.popup.height)
    }

    @Test
    fun theLongestButtonTextSizesTheButton() {
        bridge("preloadMessage", 3, png(300, 500), false, true, "GET THE FULL TABLE PACK")
        // Id 9 was never preloaded and is skipped; an empty list gives the empty string.
        assertEquals("GET THE FULL TABLE PACK", gui.longestActionButtonTextString(intArrayOf(1, 3, 9)))
        assertEquals("", gui.longestActionButtonTextString(intArrayOf()))
    }
}
