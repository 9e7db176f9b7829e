/*
 * Turns loosely formatted Content-Type header values into a Guava MediaType. It returns the given
 * default when the value is null or empty, or when nothing parsable is left after cleanup.
 */
package com.garvivel.util

import com.google.common.net.MediaType
import com.garvivel.common.client.LogOwner
import java.util.Locale
import org.slf4j.LoggerFactory

object ContentTypes {
    @JvmField
    val jsonType: MediaType = MediaType.JSON_UTF_8.withoutParameters()
    private val log = LoggerFactory.getLogger(LogOwner::class.java)

    @JvmStatic
    @JvmOverloads
    fun parseContentType(
        contentType: String?,
        def: MediaType? = null
    ): MediaType? {
        var def = def
        if (contentType != null && AppUtils.isNotEmpty(contentType)) {
            var sequence: CharSequence = contentType

            try {
                var start = 0

                var end = sequence.length - 1
                var endMode = false

                // Trims characters with code 32 or below from both ends. It first advances start
                // to the first non-blank char, then switches to moving end backward.
                while (start <= end) {
                    val currentChar = sequence[if (!endMode) start else end]
                    val isWhitespace = currentChar <= 32.toChar()
                    if (!endMode) {
                        if (!isWhitespace) {
                            endMode = true
                        } else {
                            ++start
                        }
                    } else {
                        if (!isWhitespace) {
                            break
                        }

                        --end
                    }
                }
                var s = sequence.subSequence(start, end + 1).toString().lowercase(Locale.US)
                if (s.endsWith(";")) {
                    s = s.substring(0, s.length - 1)
                }
                var pos: Int
                // Strips repeated header-name prefixes. Example: '  Content-Type: text/html;
                // charset:UTF-8, text/plain ' becomes 'text/html; charset=utf-8' through
                // lowercasing, prefix removal, the charset fix and the comma cut below.
                while (s.startsWith("content-type:")) {
                    s = s.substring("content-type:".length)
                    s = s.trim()
                }
                s = s.replace(";;", ";")
                s = s.replace("charset:", "charset=")
                pos = s.indexOf(',')
                // Keeps only the first of several comma-separated types. A comma at index 0 is
                // left in place.
                if (pos > 0) {
                    s = s.substring(0, pos)
                }

                if (AppUtils.isNotEmpty(s)) {
                    def = MediaType.parse(s)
                }
            } catch (e: IllegalArgumentException) {
                if (contentType.contains("mytf1news") && contentType.contains("+xml")) {
                    def = MediaType.APPLICATION_XML_UTF_8
                } else if (!contentType.contains("json") && !contentType.contains("JSON")) {
                    log.info("invalid content type: '{}'", contentType)
                } else {
                    def = MediaType.JSON_UTF_8
                }
            }
        }

        return def
    }
}
