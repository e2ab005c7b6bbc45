package com.velsavio.madsandroidsdk.utils

import android.content.Context
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.base.ALogger

/**
 * The SDK's logger, the SDK's log messages, and the context the mediation started with.
 */
object MediationUtils {
    internal class MAdsLogger : ALogger()

    private val logger = MAdsLogger()

    private var mediationContext: Context? = null

    /** The context the mediation started with; null before the start. */
    val context: Context?
        get() = mediationContext

    fun setContext(context: Context) {
        mediationContext = context
    }

    fun setLoggerLevel(level: LogLevel) = logger.setLogLevel(level)

    fun log(level: LogLevel, message: String) = logger.log(level, message)

    fun logFromMessages(level: LogLevel, message: LogMessages, vararg arguments: String) =
        logger.log(level, String.format(message.message, *arguments))
}
