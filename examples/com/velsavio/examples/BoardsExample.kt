/*
 * Drives the newsfeed board and the rate dialog on a launched VelsavioActivity by calling their
 * methods through reflection, the way native code reaches them, and prints their state. The
 * newsfeed half preloads two messages, shows the board, advances it, and stops the Activity to see
 * what "showing" reports afterwards. The rate half opens a message box, presses its positive
 * button and opens the store page. After each UI call the main looper is idled, so any posted work
 * runs before the next check.
 */
package com.velsavio.examples

import android.os.Looper
import com.velsavio.framework.VelsavioActivity
import com.velsavio.gamenative.NativeCalls
import com.velsavio.newsfeed.NewsfeedGUI
import com.velsavio.rate.MessageBox
import net.nortarix.pooltrickshots.BuildConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Plays the game's C++ side on the launched Activity: it calls the newsfeed board's and the rate dialog's bridges,
 * as JNI does (whatever their Java access), and the C++ stand-in prints what it hears back.
 */
@RunWith(RobolectricTestRunner::class)
class BoardsExample {
    /**
     * With a null target, the method is looked up on NewsfeedGUI and invoked statically. The first
     * declared method with that name wins, so overloads are not told apart, and an unknown name
     * throws NoSuchElementException; isAccessible allows private members to be called as well.
     */
    private fun jni(target: Any?, name: String, vararg arguments: Any?): Any? =
        (target?.javaClass ?: NewsfeedGUI::class.java).declaredMethods.first { it.name == name }
            .apply { isAccessible = true }.invoke(target, *arguments)

    /**
     * Encodes a blank RGB image of the given size as PNG bytes; a new BufferedImage holds only
     * zero pixels, so 360 by 640 gives a black portrait picture.
     */
    private fun png(width: Int, height: Int) = ByteArrayOutputStream()
        .also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(VelsavioActivity::class.java).setup()
        val mainLooper = shadowOf(Looper.getMainLooper())

        println("-- newsfeed board")
        jni(null, "preloadMessage", 101, png(360, 640), false, true, "GET IT NOW")
        jni(null, "preloadMessage", 102, png(360, 640), false, false, "OK")
        println("loaded messages: ${jni(null, "loadedMessagesCount")} ${(jni(null, "getLoadedMessages") as IntArray).toList()}")
        jni(null, "showBoard", intArrayOf(101, 102))
        mainLooper.idle()
        println("showing: ${jni(null, "isShowingNews")}")
        jni(null, "showNext")
        mainLooper.idle()
        // pause().stop() reaches VelsavioActivity.onStop, which passes onStop to each listener
        // added through Velsavio.addListener; the next print shows how the board reacts.
        controller.pause().stop()
        mainLooper.idle()
        println("showing after the activity stopped: ${jni(null, "isShowingNews")}")
        jni(null, "clearNewsfeedMessages")
        // Messages are cleared and the Activity is brought back to resumed before the dialog half
        // runs on it.
        controller.start().resume()

        println("-- rate dialog")
        // The constructor is fetched reflectively and made accessible, so this works whatever the
        // constructor's visibility.
        val messageBox = MessageBox::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        messageBox.showMessageBox(7L, 1, "Enjoying the game?", "Rate it on the store", true, arrayOf("Rate", "Later", "Never"))
        mainLooper.idle()
        // Robolectric's shadow keeps the most recently shown AlertDialog, which here is the one
        // showMessageBox just opened.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("dialog showing: ${dialog.isShowing}")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        mainLooper.idle()
        messageBox.closeMessageBox(1)
        messageBox.openAppMarketPage(BuildConfig.APPLICATION_ID)
        mainLooper.idle()
        // nextStartedActivity takes the oldest Intent the Activity started, and its data is the
        // URI the store page was opened with.
        println("opened: ${shadowOf(controller.get()).nextStartedActivity.data}")
        println("the C++ side heard ${NativeCalls.all().size} calls")
    }
}
