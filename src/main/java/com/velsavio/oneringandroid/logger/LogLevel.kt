package com.velsavio.oneringandroid.logger

/**
 * Log levels, lowest first, with Android's Log priorities; NONE lies above them all, so a
 * threshold of NONE lets nothing through.
 */
enum class LogLevel(val level: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(Int.MAX_VALUE)
}
