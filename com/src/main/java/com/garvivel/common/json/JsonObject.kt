/*
 * Wraps an org.json object so that every failing read, including a parse of bad text, surfaces as
 * the checked JsonException. getObject wraps nested objects the same way, so the rule holds at any
 * depth.
 */
package com.garvivel.common.json

import org.json.JSONException
import org.json.JSONObject

/**
 * A JSON object read from text; the parsing is org.json's.
 */
class JsonObject private constructor(private val _json: JSONObject) {

    @Throws(JsonException::class)
    constructor(text: String) : this(wrap { JSONObject(text) })

    fun has(key: String): Boolean = _json.has(key)

    @Throws(JsonException::class)
    fun getString(key: String): String = wrap { _json.getString(key) }

    @Throws(JsonException::class)
    fun getInt(key: String): Int = wrap { _json.getInt(key) }

    @Throws(JsonException::class)
    fun getObject(key: String): JsonObject = JsonObject(wrap { _json.getJSONObject(key) })

    /**
     * Returns null when the key is missing or holds JSON null, since org.json's isNull covers both
     * cases; any other value comes back as text.
     */
    fun optString(key: String): String? = if (_json.isNull(key)) null else _json.optString(key)

    private companion object {
        inline fun <T> wrap(block: () -> T): T = try {
            block()
        } catch (e: JSONException) {
            throw JsonException(e.message, e)
        }
    }
}
