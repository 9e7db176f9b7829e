/*
 * Runs an HTTPS server for the tests. It starts once, when the object is first touched. GET
 * requests are answered with the current page. Each POSTed form is queued in posts and then
 * answered by the answer function. Tests set answer or page before acting and drain posts
 * afterwards. These fields are volatile or a concurrent queue because the server's own threads
 * read and fill them while the test thread sets and reads them.
 */
package com.garvivel.desktop.dashboard

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The vendor's web service and pages for the tests: HTTPS on 127.0.0.1:443, which the test JVM's
 * hosts file gives the vendor's names. It records each form posted and answers with [answer].
 */
object TestWeb {
    /**
     * Each entry is one decoded form plus a "path" key holding the request path. A form field
     * named path is overwritten, since the right side of + wins.
     */
    val posts = LinkedBlockingQueue<Map<String, String>>()
    /**
     * By default every post gets status 201 and an empty JSON object.
     */
    @Volatile var answer: (Map<String, String>) -> Pair<Int, String> = { 201 to "{}" }
    @Volatile var page = "<html><head><title>page</title></head><body></body></html>"

    init {
        val store = KeyStore.getInstance("PKCS12").apply {
            // The key store path is relative to the working directory, so the tests must run from
            // the module root.
            File("src/test/resources/tls/server.p12").inputStream().use { load(it, "changeit".toCharArray()) }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
        // Backlog 0 leaves the queue length to the system default.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        // One context for "/" catches every request path.
        server.createContext("/") { ex ->
            val (status, body) = if (ex.requestMethod == "POST") {
                // The body is split on & and each pair at its first =. A pair without = maps its
                // whole text to itself, repeated keys keep the last value, and only values are
                // URL-decoded.
                val form = String(ex.requestBody.readAllBytes()).split('&').associate {
                    it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                posts.add(form + ("path" to ex.requestURI.path))
                // The content type is added here, before sendResponseHeaders below fixes the
                // headers.
                answer(form).also { ex.responseHeaders.add("Content-Type", "application/json") }
            } else {
                200 to page.also { ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8") }
            }
            // The length is counted in encoded bytes, not characters, since the page may hold
            // non-ASCII text. An empty body gives length 0, which HttpExchange treats as a chunked
            // response.
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** The URLs the system browser stand-in was asked to open (stubs/with-browser.sh). */
    fun browsed(): List<String> = System.getenv("STUB_BROWSER_LOG")?.let { File(it) }?.takeIf { it.exists() }?.readLines() ?: emptyList()
}
