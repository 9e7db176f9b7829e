/*
 * Opens a URLConnection, through the proxy when one is given, with user interaction off, HTTP
 * redirects followed and timeouts applied only when they are non-negative.
 */
package com.garvivel.util

import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection

object UrlConnections {
    @JvmStatic
    fun openConnection(url: URL, proxy: Proxy?, connectTimeout: Long, readTimeout: Long): URLConnection {
        val conn = if (proxy != null) url.openConnection(proxy) else url.openConnection()
        conn.allowUserInteraction = false
        if (conn is HttpURLConnection) {
            conn.instanceFollowRedirects = true
        }

        // A negative timeout leaves the connection's own default in place, while zero means no
        // timeout.
        if (connectTimeout >= 0L) {
            conn.connectTimeout = connectTimeout.toInt()
        }

        if (readTimeout >= 0L) {
            conn.readTimeout = readTimeout.toInt()
        }

        return conn
    }
}
