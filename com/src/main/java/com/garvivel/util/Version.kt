/*
 * Reads a display version for the jar a class was loaded from, taking the name from the manifest's
 * Version main attribute and the build number from Build. readVersion returns null when the class
 * has no code source or location, when that location is not a regular file, such as a classes
 * directory, or when Version is absent.
 */
package com.garvivel.util

import java.nio.file.Files
import java.nio.file.Paths
import java.util.jar.JarFile
import org.slf4j.LoggerFactory

class Version constructor(private val version: String, private val build: Int) {
    override fun toString(): String {
        // A build of zero or less is left out, so Version("1.2", 0) prints "1.2".
        return if (build <= 0) {
            this.version
        } else {
            this.version + " (" + this.build + ")"
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(Version::class.java)

        @JvmStatic
        fun readVersion(cls: Class<*>): Version? {
            val codeSource = cls.protectionDomain?.codeSource ?: return null
            val location = codeSource.location ?: return null

            var version: Version? = null
            val path = Paths.get(location.toURI())
            if (Files.isRegularFile(path)) {
                val jarFile = JarFile(path.toFile())
                val manifest = jarFile.use { it.manifest }
                val atts = manifest.mainAttributes
                val versionName = atts.getValue("Version")
                if (versionName != null) {
                    val buildValue = atts.getValue("Build")
                    // A missing or non-numeric Build becomes 0, which toString omits; "1.2" with
                    // build 7 prints "1.2 (7)".
                    val buildNumber = buildValue?.toIntOrNull() ?: 0
                    version = Version(versionName, buildNumber)
                }
            }

            return version
        }
    }
}
