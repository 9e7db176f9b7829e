/*
 * Turns an HttpResponse into an ApiResult wrapped in a Result, so callers such as
 * HttpClient.execute get failures as values instead of thrown exceptions. An error status with a
 * JSON body becomes the parsed API error, and any other error status fails with an IOException. A
 * successful response becomes an EmptyResult or a BodyResult holding the trimmed UTF-8 text.
 */
package com.garvivel.http

import com.garvivel.util.AppUtils
import com.garvivel.util.ContentTypes
import com.garvivel.util.StringUtils
import java.io.IOException

class ApiResultParser : ResponseParser<ApiResult> {
    companion object {
        @JvmField
        val DEFAULT = ApiResultParser()
    }
    override fun parse(response: HttpResponse): Result<ApiResult> {
        // runCatching turns the IOException thrown below, and any exception from parsing or
        // reading, into a failed Result.
        return runCatching {
             parseResponse(response)
        }
    }

    private fun parseResponse(response: HttpResponse): ApiResult {
          if (!response.isSuccessful) {
            // Check for an error body
            val stream = response.getBody()
            if (null != stream) {
              // If error is JSON, parse and return it
              val contentType = response.getHeader("Content-Type")
              if (!contentType.isNullOrEmpty()) {
                val content = ContentTypes.parseContentType(contentType, null)
                if (null != content && content.`is`(ContentTypes.jsonType)) {
                  // Parse JSON error response
                  val result = ApiResult.parse(response.getStatusCode(), stream)
                  WebserviceLogger.logger.warn("Rest error: {}", result)
                  // Return API error
                  return result
                }
              }
            }

            // Otherwise throw an exception
            throw IOException("HTTP error: ${response.getStatusCode()} / ${response.getMessage()}")
          }

          // Read response
          val statusCode = response.getStatusCode()
          val stream = response.getBody()

          // A 204 counts as empty even when a stream is present.
          if (null == stream || statusCode == 204) {
            return EmptyResult(statusCode)
          }

          // Trimming drops spaces and control characters at both ends, so a body made only of
          // blanks counts as empty.
          val text = AppUtils.readText(stream, StringUtils.UTF8, true).trim { it <= ' ' }
          return if (StringUtils.isNullOrEmpty(text)) {
            EmptyResult(statusCode)
          } else {
            BodyResult(statusCode, text)
          }
    }
}
