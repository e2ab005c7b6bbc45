package com.velsavio.oneringandroid.logger

import java.util.Properties

/**
 * Reads the message templates of a .properties file found through a class loader.
 */
class LoggerProperties {
    /**
     * @return the file's properties, or an empty set when the class loader finds no such file
     */
    fun readInputProperties(classLoader: ClassLoader, fileName: String): Properties {
        val properties = Properties()
        classLoader.getResourceAsStream(fileName)?.use { properties.load(it) }
        return properties
    }
}
