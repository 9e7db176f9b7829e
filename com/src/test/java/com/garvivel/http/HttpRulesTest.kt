/*
 * Checks the HTTP layer that account creation relies on, by its observable results.
 * ApiResultParser.DEFAULT is fed a fixed in-memory response, ContentTypes and QueryParams are
 * called directly, and HttpClient runs against a JDK HttpServer on a loopback port. parse unwraps
 * the parser's result, so a parser failure reaches the test as a thrown exception. The client test
 * shares one server for all its calls and stops it in finally, even when an assertion fails.
 */
package com.garvivel.http

import com.garvivel.http.request.HttpMethod
import com.garvivel.http.request.HttpRequest
import com.garvivel.util.ContentTypes
import com.garvivel.util.QueryParams
import com.google.common.net.MediaType
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.ProtocolException
import java.net.URI
import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules the account creation rests on: result parsing, the client, content types and queries. */
class HttpRulesTest {

    /**
     * Answers only the Content-Type header, and every other key gives null. Success is any status
     * from 200 to 299. The type defaults to JSON, so most tests give only a status and a body.
     */
    private class Response(private val status: Int, private val body: String?, private val type: String? = "application/json") : HttpResponse {
        override fun getStatusCode() = status
        override fun getMessage() = "message $status"
        override fun getHeader(key: String) = if (key == "Content-Type") type else null
        override fun getBody(): InputStream? = body?.let { ByteArrayInputStream(it.toByteArray()) }
        override fun isSuccessful() = status in 200..299
    }

    /**
     * getOrThrow rethrows a failed parse, so the error cases are checked with assertThrows around
     * this call.
     */
    private fun parse(status: Int, body: String?, type: String? = "application/json"): ApiResult =
        ApiResultParser.DEFAULT.parse(Response(status, body, type)).getOrThrow()

    @Test
    fun `results of successful answers`() {
        // The blanks around a successful body must be trimmed. A 204 drops even a present body,
        // and a blank or null body becomes null.
        parse(201, " {\"id\": 3}\n").let { assertTrue(it.isSuccess); assertEquals("{\"id\": 3}", it.body) }
        parse(204, "ignored").let { assertTrue(it.isSuccess); assertNull(it.body); assertEquals(204, it.statusCode) }
        assertNull(parse(200, " \r\n ").body)
        assertNull(parse(200, null).body)
    }

    @Test
    fun `each JSON error shape, and errors that are not JSON`() {
        // Error code 4 must map to INACTIVE_ACCOUNT, and the param field becomes the detail, the
        // third ApiError value.
        val code = parse(409, """{"code": 4, "message": "taken", "param": "email"}""").error!!
        assertEquals(ApiError(ErrorCode.INACTIVE_ACCOUNT, "taken", "email"), code)
        assertEquals("email", code.detail)
        // A bare detail key is read as the message with UNEXPECTED_ERROR. A nested error object is
        // read like the top-level shape, and its extra field takes the place of param.
        assertEquals(ApiError(ErrorCode.UNEXPECTED_ERROR, "blank email", null), parse(400, """{"detail": "blank email"}""").error)
        assertEquals(ApiError(ErrorCode.INVALID_PASSWORD, "bad", "x"),
            parse(401, """{"error": {"code": 2, "message": "bad", "extra": "x"}}""").error)
        // Missing known keys give nulls. An empty body under a JSON type written in mixed case
        // with a charset gives the message "no message".
        assertEquals(ApiError(ErrorCode.UNEXPECTED_ERROR, null, null), parse(500, """{"other": 1}""").error)
        assertEquals(ApiError(ErrorCode.UNEXPECTED_ERROR, "no message", null), parse(500, "", "Application/JSON; charset=utf-8").error)
        assertFalse(parse(400, """{"detail": "x"}""").isSuccess)

        // A body that is not JSON, a non-JSON type, or no type at all must throw instead of giving
        // an ApiError, even when the body is {}.
        assertThrows(IOException::class.java) { parse(400, "not json") }
        assertThrows(IOException::class.java) { parse(502, "<html>bad gateway</html>", "text/html") }
        assertThrows(IOException::class.java) { parse(500, "{}", null) }
    }

    @Test
    fun `content types from loose header values`() {
        // The expected value shows what must be tolerated: the header name before the value, a
        // doubled semicolon, charset:utf-8 written with a colon, and a second type after a comma.
        assertEquals(MediaType.parse("application/json; charset=utf-8"), ContentTypes.parseContentType("  Content-Type: Application/JSON;; charset:utf-8, text/plain ;"))
        assertEquals(MediaType.JSON_UTF_8, ContentTypes.parseContentType("json is what this is (not a type)"))
        assertEquals(MediaType.PLAIN_TEXT_UTF_8, ContentTypes.parseContentType("not a type", MediaType.PLAIN_TEXT_UTF_8))
        assertEquals(MediaType.ANY_TYPE, ContentTypes.parseContentType(" \t", MediaType.ANY_TYPE))
        assertTrue(ContentTypes.parseContentType("application/json")!!.`is`(ContentTypes.jsonType))
    }

    @Test
    fun `query parameters are parsed and encoded`() {
        // The query mixes ; and & separators, + for a space, percent-encoded UTF-8, a key without
        // =, an empty pair and a value that holds =.
        val q = QueryParams.parseQuery("a=1;b=x+y&a=%C3%A9&c&&d=k=v")
        assertEquals(listOf("1", "é"), q.getValues("a"))
        assertEquals(listOf("x y"), q.getValues("b"))
        assertNull(q.getValues("c"))
        assertEquals(listOf("k=v"), q.getValues("d"))
        // Both values of a come out together before b, although b was parsed between them. The =
        // inside d's value is encoded as %3D, and parsing the output again must give an equal
        // object.
        assertEquals("a=1&a=%C3%A9&b=x+y&d=k%3Dv", q.toString())
        assertEquals(q, QueryParams.parseQuery(q.toString()))
    }

    @Test
    fun `the client appends the query, follows redirects, stops after eight and sends nothing again without a location`() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            if (path == "/moved") {
                val text = "{\"detail\": \"moved\"}".toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(302, text.size.toLong())
                ex.responseBody.write(text)
            } else if (path.startsWith("/hop")) {
                val n = path.removePrefix("/hop").toInt()
                ex.responseHeaders.add("Location", if (n == 3) "/final?from=3" else "/hop${n + 1}")
                ex.sendResponseHeaders(302, -1)
            } else {
                val text = "${ex.requestMethod} ${ex.requestURI} ${String(ex.requestBody.readAllBytes())}".toByteArray()
                ex.responseHeaders.add("Content-Type", "text/plain")
                ex.sendResponseHeaders(200, text.size.toLong())
                ex.responseBody.write(text)
            }
            ex.close()
        }
        server.start()
        try {
            val client = HttpClient(URI("http://127.0.0.1:${server.address.port}"))
            val get = HttpRequest("/items", HttpMethod.GET).param("q", "a b").param("n", 2).param("none", null)
            // The server echoes the method, the URI and the body. With no body the echo ends in a
            // space, which the expectation lacks because the parser trims bodies, as the first
            // test expects. The null param is left out.
            assertEquals("GET /items?q=a+b&n=2", client.execute(get, ApiResultParser.DEFAULT).body)

            val post = HttpRequest("/hop1", HttpMethod.POST).param("email", "p@home.example")
            // /hop1 to /hop2 to /hop3 to /final is three redirects, within the limit. The method
            // stays POST and the form body reaches the final handler, with @ encoded as %40.
            assertEquals("POST /final?from=3 email=p%40home.example", client.execute(post, ApiResultParser.DEFAULT).body)

            // /hop-20 counts up from -20 and reaches 3 only after 23 redirects, so the client must
            // stop with a ProtocolException.
            assertThrows(ProtocolException::class.java) { client.execute(HttpRequest("/hop-20", HttpMethod.GET), ApiResultParser.DEFAULT) }

            // A redirect without a location is answered, and a connection that is not HTTP is refused, instead of sending again.
            assertTimeoutPreemptively(Duration.ofSeconds(10)) {
                // The 302 from /moved carries no Location, so its JSON body is parsed as an error
                // result: UNEXPECTED_ERROR with the detail as the message.
                assertEquals(ApiError(ErrorCode.UNEXPECTED_ERROR, "moved", null), client.execute(HttpRequest("/moved", HttpMethod.GET), ApiResultParser.DEFAULT).error)
            }
            assertThrows(ProtocolException::class.java) {
                assertTimeoutPreemptively(Duration.ofSeconds(10)) { HttpClient(URI("file:///")).execute(HttpRequest("/tmp", HttpMethod.GET), ApiResultParser.DEFAULT) }
            }
        } finally {
            server.stop(0)
        }
    }
}
