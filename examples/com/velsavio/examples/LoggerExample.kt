/*
 * Builds a logger from ALogger with a default tag, an INFO threshold, a printing callback and a
 * properties file of message templates. It logs at four levels, then prints the logcat lines
 * Robolectric captured for the two tags in use.
 */
package com.velsavio.examples

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.base.ALogger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The game's own logger: a subclass of ALogger, logging with a threshold, a tag and templates. */
@RunWith(RobolectricTestRunner::class)
class LoggerExample {
    class GameLogger : ALogger()

    @Test
    fun run() {
        val logger = GameLogger()
        logger.setDefaultTag("GAME")
        logger.setLogLevel(LogLevel.INFO)
        logger.setOnLog { level, message -> println("callback: $level $message") }
        /**
         * The file is looked up on the test's classpath through this class's loader; !! fails at
         * once if there is no loader.
         */
        logger.readPropertiesFromFile(javaClass.classLoader!!, "logger_messages.properties")

        logger.debug("below the threshold: callback only")
        logger.info("level started")
        logger.logFromProperty(LogLevel.WARN, propertyName = "LOADED", completions = arrayOf("ads", "12"))
        logger.log(LogLevel.ERROR, "connection lost", "NET")

        /**
         * ShadowLog holds every logcat line of the run; the filter keeps the default tag GAME and
         * the NET tag passed explicitly to log.
         */
        ShadowLog.getLogs().filter { it.tag == "GAME" || it.tag == "NET" }
            .forEach { println("logcat: ${it.tag} ${it.type} ${it.msg}") }
    }
}
