/*
 * Opens URL connections that send the default locale's language, and builds URIs from a base, a
 * path and a form-escaped query multimap.
 */
package com.garvivel.http

import com.google.common.collect.Multimap
import com.google.common.net.UrlEscapers
import com.garvivel.util.StringUtils
import com.garvivel.util.UrlConnections
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object HttpUtils {

    private val GMT = TimeZone.getTimeZone("GMT")

    @JvmStatic
    fun openConnection(url: URL, connectTimeout: Long, readTimeout: Long, proxy: Proxy?): URLConnection {
        val c = UrlConnections.openConnection(url, proxy, connectTimeout, readTimeout)
        if (c is HttpURLConnection) {
            // Only the language code is sent, such as "en" for a US English default; non-HTTP
            // connections get no header.
            c.setRequestProperty("Accept-Language", Locale.getDefault().language)
        }
        return c
    }

    private val RFC7231_1 = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSSZ", Locale.US).apply { timeZone = GMT }
    private val RFC7231_2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply { timeZone = GMT }
    private val RFC7231_3 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = GMT }

    @JvmStatic
    fun appendQuery(srv: URI, path: String, query: Multimap<String, String>?): URI {
        val pathAndQuery = if (query == null || query.isEmpty) path else {
            val b = StringBuilder(path)
            b.append('?')
            val escaper = UrlEscapers.urlFormParameterEscaper()
            val iter = query.entries().iterator()
            while (iter.hasNext()) {
                val e = iter.next()
                // With query a=[1,2] and b=["x y"], path "items" becomes "items?a=1&a=2&b=x+y";
                // pairs follow the multimap's entry order.
                b.append(escaper.escape(e.key)).append('=').append(escaper.escape(e.value))
                if (iter.hasNext()) b.append('&')
            }
            b.toString()
        }
        // The result is resolved against srv, so a relative path replaces srv's last path segment
        // unless srv ends with '/'. An empty result returns srv unchanged.
        return if (StringUtils.isNullOrEmpty(pathAndQuery)) srv else srv.resolve(pathAndQuery)
    }
}
