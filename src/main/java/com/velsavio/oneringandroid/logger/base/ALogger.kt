package com.velsavio.oneringandroid.logger.base

import android.util.Log
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.LoggerProperties
import java.util.Properties

/**
 * Base for loggers: holds the level threshold, default tag, on/off switch, an optional callback
 * and optionally loaded message templates. All state is per instance.
 */
abstract class ALogger {

    private var properties: Properties? = null

    private var logLevel: LogLevel = LogLevel.ERROR
    private var defaultTag = "ONE_RING"
    private var logEnabled: Boolean = true

    private var onLogCallback: ((level:LogLevel, message:String) -> Unit)? = null

    /**
     * A level passes when its numeric level is at least the threshold's. With logEnabled false,
     * nothing reaches Logcat whatever the level.
     */
    open fun isLogEnabled(level: LogLevel): Boolean {
        return logEnabled && (level.level >= logLevel.level)
    }

    /**
     * Only the Logcat write is gated by isLogEnabled. The callback runs for every level but NONE,
     * even below the threshold or with logging disabled.
     */
    private fun emit(level: LogLevel, message: String, tag: String, onLog: ((level:LogLevel, message:String) -> Unit)?) {
        if(isLogEnabled(level)) {
            when (level) {
                LogLevel.ERROR -> Log.e(tag, message)
                LogLevel.WARN  -> Log.w(tag, message)
                LogLevel.INFO  -> Log.i(tag, message)
                LogLevel.DEBUG -> Log.d(tag, message)
                LogLevel.VERBOSE -> Log.v(tag, message)
                else -> { }
            }
        }
        // NONE is the one level never passed to the callback.
        if ((level != LogLevel.NONE) && (onLog != null)) {
            onLog(level, message)
        }
    }

    /**
     * Sets the logging level
     * @param level:LogLevel
     **/
    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    /**
     * Set the default tag to apply to all logs if no tag is passed
     * @param tag:String
     **/
    fun setDefaultTag(tag: String) {
        defaultTag = tag
    }

    /**
     * Sets if the logging to enabled or disable
     * @param isEnabled:Boolean
     **/
    fun setIsLogEnabled(isEnabled: Boolean) {
        logEnabled = isEnabled
    }

    /**
     * Apply your lambda function as a log callback
     * @param onLog: (level:LogLevel, message:String)
     **/
    fun setOnLog(onLog: (level:LogLevel, message:String) -> Unit) {
        onLogCallback = onLog
    }

    /**
     * This function reset all the values used by Logger to the default.
     */
    fun reset() {
        // Loaded properties are kept; only these four settings return to their start values.
        logLevel = LogLevel.ERROR
        defaultTag = "ONE_RING"
        logEnabled = true
        onLogCallback = null
    }

    /**
     * This function extracts the all the properties read and populates  it to the properties variable
     * @param classLoader: ClassLoader - provide the class loader for the file to read
     * @param fileName: String - Provide the name of the .properties file
     * */
    fun readPropertiesFromFile(classLoader: ClassLoader, fileName: String) {
        // Replaces any previously loaded set rather than merging with it.
        properties = LoggerProperties().readInputProperties(classLoader, fileName)
    }

    /**
     * Function which retrieves property value from loaded Properties if value is String
     * @param propertyName String : Name of property
     **/
    fun getProperty(propertyName: String): String? {
        // Null when nothing is loaded, the key is absent, or its value is not a String.
        return properties?.get(propertyName) as? String
    }

    /**
     * Log message at the given level with the default tag
     * @param level:LogLevel
     * @param message:String
     **/
    fun log(level: LogLevel, message: String) {
       emit(level,message,defaultTag,onLogCallback)
    }

    /**
     * Log message at the given level with the given tag
     * @param level:LogLevel
     * @param message:String
     * @param tag:String
     **/
    fun log(level: LogLevel, message: String, tag: String) {
       emit(level,message,tag,onLogCallback)
    }

    /**
     * Log message at the given level with the given tag and callback
     * @param level:LogLevel
     * @param message:String
     * @param tag:String
     * @param onLog: (level: LogLevel, message: String)
     **/
    fun log(level: LogLevel, message: String, tag: String, onLog: ((level:LogLevel, message:String) -> Unit)) {
        // This callback is used instead of the stored one for this call only; the stored one is
        // not invoked.
        emit(level,message,tag,onLog)
    }

    /**
     * Log message at the given level with the default tag and the given callback
     * @param level:LogLevel
     * @param message:String
     * @param onLog: (level: LogLevel, message: String)
     **/
    fun log(level: LogLevel, message: String, onLog: ((level:LogLevel, message:String) -> Unit)) {
        emit(level,message,defaultTag,onLog)
    }

    /**
     * Function which retrieves matching string value from loaded Property file and logs it
     * @param level: LogLevel
     * @param propertyName: String : Name of property
     * @param completions: Array<String> - values to insert into message
     **/
    fun logFromProperty(level: LogLevel, propertyName: String, vararg completions: String) {
        // An unknown property logs nothing and skips the callback. The template follows
        // String.format rules: "Loaded %s in %s ms" with "ads", "12" gives "Loaded ads in 12 ms",
        // and too few completions for the specifiers throws.
        getProperty(propertyName)?.let {
            log(level, String.format(it, *completions))
        }
    }

    /**
     * Function which retrieves matching string value from loaded Property file and logs it
     * @param level: LogLevel
     * @param onLog: (level: LogLevel, message: String)
     * @param propertyName: String : Name of property
     * @param completions: Array<String> - values to insert into message
     **/
    fun logFromProperty(level: LogLevel, onLog: ((level:LogLevel, message:String) -> Unit), propertyName: String, vararg completions: String) {
        getProperty(propertyName)?.let {
            log(level, String.format(it, *completions), onLog)
        }
    }

    /**
     * Function which retrieves matching string value from loaded Property file and logs it
     * @param level: LogLevel
     * @param tag: String : tag to apply to log
     * @param propertyName: String : Name of property
     * @param completions: Array<String> - values to insert into message
     **/
    fun logFromProperty(level: LogLevel, tag: String, propertyName: String, vararg completions: String ) {
        getProperty(propertyName)?.let {
            log(level, String.format(it, *completions), tag)
        }
    }

    /**
     * Function which retrieves matching string value from loaded Property file and logs it
     * @param level: LogLevel
     * @param tag: String : tag to apply to log
     * @param onLog: (level: LogLevel, message: String)
     * @param propertyName: String : Name of property
     * @param completions: Array<String> - values to insert into message
     **/
    fun logFromProperty(level: LogLevel, tag: String, onLog: ((level:LogLevel, message:String) -> Unit), propertyName: String, vararg completions: String ) {
        getProperty(propertyName)?.let {
            log(level, String.format(it, *completions) ,tag ,onLog)
        }
    }


    /**
     * Log message at the DEBUG level, prefixed with the class name (the logger's class if none is passed)
     * @param str:String
     * @param className:String
     **/
    fun debug(str: String, className: String = this::class.simpleName ?: "") {
        // The default className is the runtime subclass name, so a subclass AppLogger logging
        // "started" gives "[AppLogger]started". An anonymous subclass has no simple name and gives
        // "[]started".
        log(LogLevel.DEBUG, "[$className]$str")
    }

    /**
     * Log message at the ERROR level, prefixed with the class name (the logger's class if none is passed)
     * @param str:String
     * @param className:String
     **/
    fun error(str: String, className: String = this::class.simpleName ?: "") {
        log(LogLevel.ERROR, "[$className]$str")
    }

    /**
     * Log message at the INFO level, prefixed with the class name (the logger's class if none is passed)
     * @param str:String
     * @param className:String
     **/
    fun info(str: String, className: String = this::class.simpleName ?: "") {
        log(LogLevel.INFO, "[$className]$str")
    }

    /**
     * Log message at the VERBOSE level, prefixed with the class name (the logger's class if none is passed)
     * @param str:String
     * @param className:String
     **/
    fun verbose(str: String, className: String = this::class.simpleName ?: "") {
        log(LogLevel.VERBOSE, "[$className]$str")
    }

    /**
     * Log message at the WARN level, prefixed with the class name (the logger's class if none is passed)
     * @param str:String
     * @param className:String
     **/
    fun warn(str: String, className: String = this::class.simpleName ?: "") {
        log(LogLevel.WARN, "[$className]$str")
    }

    /**
     * The empty companion lets extension members be declared on ALogger.Companion.
     */
    companion object
}
