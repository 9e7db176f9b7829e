/*
 * Error result for a failed request: it wraps an ApiError built either from a JSON object's code,
 * message and optional param fields or from an explicit ErrorCode, and it has no body.
 */
package com.garvivel.http

import com.garvivel.common.json.JsonObject
import java.util.Locale

internal class HttpErrorResponse(statusCode: Int, private val error: ApiError) : ApiResult(statusCode) {
  constructor(statusCode: Int, json: JsonObject) : this(
      statusCode, ApiError(
      json.getInt("code"),
      json.getString("message"),
      json.optString("param")
  )
  )

  constructor(statusCode: Int, code: ErrorCode?, message: String?) : this(
      statusCode, ApiError(
      code!!, message, null
  )
  )

  override fun getBody(): String? = null

  override fun getError(): ApiError = error

  override fun toString(): String = String.format(Locale.US,"HTTP %d: %s", statusCode, error)
}
