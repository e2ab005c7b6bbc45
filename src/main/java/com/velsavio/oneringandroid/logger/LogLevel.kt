package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * Log levels, lowest first, with Android's Log priorities; NONE lies above them all, so a
 * threshold of NONE lets nothing through.
 */
enum class LogLevel(val level: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    NONE(Int.MAX_VALUE)
}
