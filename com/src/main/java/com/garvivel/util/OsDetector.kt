/*
 * Decides the platform once, at class initialisation, and reports whether it is Windows.
 */
package com.garvivel.util

import java.util.Locale

/**
 * Simple OS detection class.
 */
object OsDetector {
    private val platform: OperatingSystem

    @JvmStatic
    val isWindows: Boolean
        get() = platform == OperatingSystem.Windows

    /**
     * Android is detected by the presence of android.os.Build. Otherwise os.name is matched by
     * prefix, and a null, empty or unrecognised name counts as Windows, so isWindows is true there
     * as well.
     */
    init {
        val isAndroid = try {
            Class.forName("android.os.Build")
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        if (isAndroid) {
            platform = OperatingSystem.Android
        } else {
            val os = System.getProperty("os.name")
            val osLower = if (os == null) "" else os.lowercase(Locale.getDefault())
            platform = if (osLower.startsWith("windows")) {
                OperatingSystem.Windows
            } else if (!osLower.startsWith("mac") && !osLower.startsWith("darwin")) {
                if (osLower.startsWith("linux")) OperatingSystem.Linux else OperatingSystem.Windows
            } else {
                OperatingSystem.macOS
            }
        }
    }
}
