/*
 * Checks ALogger through a bare subclass: which messages reach logcat under which tag, which reach
 * the onLog callbacks, and how property templates are filled. Logcat output is read back from
 * Robolectric's ShadowLog as pairs of Android priority and message.
 */
package com.velsavio.oneringandroid.logger

import android.util.Log
import com.velsavio.oneringandroid.logger.base.ALogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ALoggerTest {
    /**
     * An empty subclass, whose class name appears as the "[AppLogger]" prefix on messages sent
     * through debug and warn.
     */
    class AppLogger : ALogger()

    private fun logcat(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }

    @Test
    fun logsAboveThresholdWithTagsCallbacksAndTemplates() {
        val logger = AppLogger()
        val heard = mutableListOf<Pair<LogLevel, String>>()
        logger.setOnLog { level, message -> heard.add(level to message) }
        logger.setDefaultTag("GAME")
        logger.setLogLevel(LogLevel.INFO)
        // Loads message templates from a test resource; LOADED filled with "ads" and "12" gives
        // "Loaded ads in 12 ms".
        logger.readPropertiesFromFile(javaClass.classLoader!!, "logger_messages.properties")

        logger.debug("hidden")
        logger.warn("started")
        // An explicit tag replaces the default one, and this call adds no class-name prefix.
        logger.log(LogLevel.ERROR, "boom", "NET")
        logger.logFromProperty(LogLevel.INFO, propertyName = "LOADED", completions = arrayOf("ads", "12"))

        assertEquals(listOf(Log.WARN to "[AppLogger]started", Log.INFO to "Loaded ads in 12 ms"), logcat("GAME"))
        assertEquals(listOf(Log.ERROR to "boom"), logcat("NET"))
        // The callback hears every level, also below the threshold
        assertEquals(LogLevel.DEBUG to "[AppLogger]hidden", heard.first())
        assertEquals(4, heard.size)
    }

    @Test
    fun thresholdSwitchAndNone() {
        val logger = AppLogger()
        val heard = mutableListOf<LogLevel>()
        logger.setOnLog { level, _ -> heard.add(level) }

        // Without setDefaultTag, messages go to ONE_RING. At the default threshold this WARN is
        // not written there, but the callback still gets it.
        logger.log(LogLevel.WARN, "below the default ERROR")
        logger.setLogLevel(LogLevel.NONE)
        logger.log(LogLevel.ERROR, "nothing passes NONE")
        // A message at level NONE reaches neither logcat nor the callback. Switching logging off
        // below still lets the callback hear the ERROR.
        logger.log(LogLevel.NONE, "never heard")
        logger.setLogLevel(LogLevel.VERBOSE)
        logger.setIsLogEnabled(false)
        logger.log(LogLevel.ERROR, "switched off")

        assertTrue(logcat("ONE_RING").isEmpty())
        assertEquals(listOf(LogLevel.WARN, LogLevel.ERROR, LogLevel.ERROR), heard)
    }

    @Test
    fun perCallCallbackReplacesTheStoredOne() {
        val logger = AppLogger()
        val stored = mutableListOf<String>()
        val perCall = mutableListOf<String>()
        logger.setOnLog { _, message -> stored.add(message) }
        logger.readPropertiesFromFile(javaClass.classLoader!!, "logger_messages.properties")

        logger.log(LogLevel.INFO, "once") { _, message -> perCall.add(message) }
        logger.logFromProperty(LogLevel.INFO, { _, message -> perCall.add(message) }, "LOADED", "maps", "3")
        // A missing property reaches no callback, so stored stays empty even though no per-call
        // callback is given.
        logger.logFromProperty(LogLevel.INFO, propertyName = "MISSING")

        assertEquals(listOf("once", "Loaded maps in 3 ms"), perCall)
        assertTrue(stored.isEmpty())
    }
}
