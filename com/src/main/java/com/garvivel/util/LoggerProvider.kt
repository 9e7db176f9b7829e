package com.garvivel.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logger bridge. [prefix] is empty on Android and a package prefix on other platforms.
 */
object LoggerProvider {
    /**
     * Android is detected by whether android.os.Build can be loaded; any other runtime counts as
     * non-Android.
     */
    private val isAndroid = try {
        Class.forName("android.os.Build")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    @JvmField
    val prefix = if (isAndroid) "" else "com.garvivel."

    @JvmStatic
    fun getLogger(name: String): Logger {
        return LoggerFactory.getLogger(name)
    }
}
