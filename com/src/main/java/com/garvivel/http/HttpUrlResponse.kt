/*
 * Adapts an open HttpURLConnection and its already-read status line to HttpResponse; headers and
 * body come from the live connection, so it must stay connected until parsing ends.
 */
package com.garvivel.http

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

internal class HttpUrlResponse(
  private val cnt: HttpURLConnection,
  private val statusCode: Int,
  private val _statusMessage: String,
) : HttpResponse {

  override fun getStatusCode(): Int = statusCode

  override fun getMessage(): String = _statusMessage

  override fun isSuccessful(): Boolean = statusCode in 200..299

  override fun getHeader(key: String): String? = cnt.getHeaderField(key)

  /**
   * HttpURLConnection throws from inputStream on error statuses, so the error stream serves as the
   * body, and it may be null.
   */
  override fun getBody(): InputStream? {
    return try {
      // Response body, none for 204
      if (statusCode != 204) cnt.inputStream else null
    } catch (e: IOException) {
      // Fall back to the error body
      cnt.errorStream
    }
  }
}
