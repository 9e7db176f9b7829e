/*
 * Sends an HttpRequest to a base server URI over HttpURLConnection and hands the response to a
 * ResponseParser, following some redirects itself. Each pass opens a fresh connection, copies the
 * request headers, sets Host, method and body, then reads the status code. On 301, 302 or 307 with
 * a Location header it swaps in the new URI and loops; otherwise it passes the connection to the
 * parser and returns the unwrapped value. The connection is disconnected after every pass,
 * including redirects and failures.
 */
package com.garvivel.http

import com.garvivel.http.request.HttpRequest
import com.garvivel.util.StringUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.ProtocolException
import java.net.URI
import java.net.URISyntaxException

class HttpClient @JvmOverloads constructor(
    private val _srv: URI,
    private val connectTimeout: Int = -1,
    private val readTimeout: Int = -1,
    private val proxy: Proxy? = null,
) {
    /**
     * Throws whatever the parser's failed Result holds, an IOException for a malformed Location,
     * or a ProtocolException for a non-HTTP URL or too many redirects.
     */
    fun <Response> execute(
        req: HttpRequest,
        handler: ResponseParser<Response>,
    ): Response {
        var redirects = 0
        // Path and query parameters are joined to the base URI once; later passes only replace the
        // whole URI.
        var uri = HttpUtils.appendQuery(_srv, req.path, req.queryParams)

        WebserviceLogger.logger.debug("sending {}: {}", req.method, uri)
        // The loop runs while fewer than eight redirects have been taken, so the eighth redirect
        // ends it without a further request and the method throws below.
        while (redirects < 8) {
            val cnt = HttpUtils.openConnection(
                uri.toURL(),
                connectTimeout.toLong(),
                readTimeout.toLong(),
                proxy
            )
            if (cnt is HttpURLConnection) {
                try {
                    // Setup request headers
                    for (header in req.headers) {
                        cnt.addRequestProperty(header.key, header.value)
                    }

                    // Setup Host
                    cnt.setRequestProperty("Host", uri.host)

                    // Setup request
                    val httpMethod = req.method.name

                    // Setup method
                    cnt.requestMethod = httpMethod
                    val body = req.body
                    val bodyBytes = body?.bytes
                    // With a non-empty body the connection's own redirect following is turned off,
                    // so the loop handles 301, 302 and 307 itself and sends the same method and
                    // body again to the new URI on each pass.
                    if (null != body && null != bodyBytes) {
                        if (bodyBytes.isNotEmpty()) {
                            cnt.doOutput = true
                            cnt.instanceFollowRedirects = false

                            // Set content type and content length
                            cnt.addRequestProperty("Content-Type", body.contentType)
                            // Fixed-length streaming sends the body without buffering it and sets
                            // Content-Length to the byte count.
                            cnt.setFixedLengthStreamingMode(bodyBytes.size)

                            // Write our body
                            val os = cnt.outputStream
                            os.write(bodyBytes)
                            os.flush()
                            os.close()
                        } else {
                            // Set content length to 0
                            cnt.setRequestProperty("Content-Length", "0")

                            // Allow redirect
                            cnt.instanceFollowRedirects = true
                        }
                    } else {
                        // Set content length to 0
                        cnt.setRequestProperty("Content-Length", "0")

                        // Allow redirect
                        cnt.instanceFollowRedirects = true
                    }

                    // Connect
                    cnt.connect()

                    // Get response code now
                    val responseCode = cnt.responseCode

                    // Follow redirect
                    if (responseCode == 301 || responseCode == 302 || responseCode == 307) {
                        // 303 and 308, and a redirect without a location, are not followed here
                        // and go to the parser.
                        val location = cnt.getHeaderField("Location")
                        if (!StringUtils.isNullOrEmpty(location)) {
                            // Get new location
                            try {
                                var redirect = URI(location)
                                if (!redirect.isAbsolute) {
                                    redirect = uri.resolve(redirect)
                                }
                                uri = redirect
                                redirects++
                            } catch (e: URISyntaxException) {
                                throw IOException("Invalid Http Location", e)
                            }
                            // The finally block still disconnects this connection before the next
                            // pass.
                            continue
                        }
                    }

                    // Get the response message now
                    val responseMessage: String = cnt.responseMessage

                    // Return the response
                    @Suppress("UNCHECKED_CAST")
                    return (handler.parse(HttpUrlResponse(cnt, responseCode, responseMessage)) as Result<Response>).getOrThrow()
                } finally {
                    // Close HTTP connection
                    closeQuietly(cnt)
                }
            } else {
                throw ProtocolException("Not an HTTP connection: $uri")
            }
        }
        throw ProtocolException("Too many redirect: 9")
    }

    companion object {
        private fun closeQuietly(cnt: HttpURLConnection) {
            cnt.disconnect()
        }
    }
}
