/*
 * Collects a request's path, method, headers and parameters, and builds the body each time it is
 * read. Parameters go to an ordered body map for methods with a body and to a query multimap
 * otherwise.
 */
package com.garvivel.http.request

import com.google.common.collect.LinkedListMultimap
import com.google.common.collect.Multimap
import com.google.common.net.MediaType
import com.google.common.net.UrlEscapers
import org.json.JSONObject

class HttpRequest @JvmOverloads constructor(
    val path: String,
    val method: HttpMethod,
    private val bodyType: BodyType = BodyType.URLENCODED
) {
    class Body(val bytes: ByteArray?, val contentType: String)

    val queryParams: Multimap<String, String> = LinkedListMultimap.create()
    val headers: MutableMap<String, String> = LinkedHashMap()
    private val _bodyParams = LinkedHashMap<String, Any>()

    /**
     * A null value is not sent.
     */
    fun param(name: String, value: Any?): HttpRequest {
        if (value != null) {
            if (method.hasBody) _bodyParams[name] = value else queryParams.put(name, value.toString())
        }
        return this
    }

    val body: Body?
        get() = if (_bodyParams.isEmpty()) null else when (bodyType) {
            BodyType.JSON -> Body(JSONObject(_bodyParams).toString().toByteArray(Charsets.UTF_8), MediaType.JSON_UTF_8.toString())
            BodyType.URLENCODED -> {
                val escaper = UrlEscapers.urlFormParameterEscaper()
                // Form encoding escapes both sides, so a name 'a b' with the value 'x&y' gives
                // a+b=x%26y.
                val form = _bodyParams.entries.joinToString("&") { escaper.escape(it.key) + "=" + escaper.escape(it.value.toString()) }
                Body(form.toByteArray(Charsets.UTF_8), MediaType.FORM_DATA.toString())
            }
        }
}
