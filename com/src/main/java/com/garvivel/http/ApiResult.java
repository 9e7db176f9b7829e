/*
 * Base type for a webservice response: each result keeps its HTTP status code, while subclasses
 * supply the body text and an ApiError. Success means the error is null, and toString reports Ok,
 * the error message or No Content from those two values. The static parse turns an error response
 * stream into an HttpErrorResponse, choosing a constructor by which JSON keys the body has.
 */
package com.garvivel.http;

import java.io.IOException;
import java.io.InputStream;

import com.garvivel.common.json.JsonException;
import com.garvivel.common.json.JsonObject;
import com.garvivel.util.AppUtils;
import com.garvivel.util.StringUtils;

import kotlin.jvm.JvmStatic;

public abstract class ApiResult {
    public static final ApiResultParser EMPTY = ApiResultParser.DEFAULT;

    private final int statusCode;

    protected ApiResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Every path that returns gives an HttpErrorResponse, and malformed JSON surfaces as
     * IOException rather than JsonException.
     */
    @JvmStatic
    public static ApiResult parse(int statusCode, InputStream input) throws IOException {
        // A null stream still yields an error result carrying the given status, not an exception.
        if (input == null) {
            return new HttpErrorResponse(statusCode, ErrorCode.UNEXPECTED_ERROR, "error with empty body");
        } else {
            try {
                // Reads the whole stream as UTF-8 text; null or empty text returns the no message
                // error before any JSON parsing.
                String responseBody = AppUtils.readText(input, StringUtils.UTF8, true);
                if (StringUtils.isNullOrEmpty(responseBody)) {
                    return new HttpErrorResponse(statusCode, ErrorCode.UNEXPECTED_ERROR, "no message");
                }

                HttpErrorResponse result;
                JsonObject error;
                JsonObject errorObject = new JsonObject(responseBody);

                // Checks run in order, so a body holding both code and detail takes the code
                // branch; the nested error form needs code, message and extra all present,
                // otherwise it falls to the generic case with a null message.
                if (errorObject.has("code")) {
                    /**
                     * {
                     *     "code": ...
                     * }
                     */
                    result = new HttpErrorResponse(statusCode, errorObject);
                } else if (errorObject.has("detail")) {
                    /**
                     * {
                     *     "detail": ...
                     * }
                     */
                    result = new HttpErrorResponse(statusCode, ErrorCode.UNEXPECTED_ERROR, errorObject.getString("detail"));
                } else if (errorObject.has("error") && (error = errorObject.getObject("error")).has("code") && error.has("message") && error.has("extra")) {
                    /**
                     * {
                     *     "error": {
                     *         "code": ...,
                     *         "message": ...,
                     *         "extra": ...
                     *     }
                     * }
                     */
                    int code = error.getInt("code");
                    String message = error.getString("message");
                    String extra = error.getString("extra");
                    ApiError apiError = new ApiError(code, message, extra);
                    result = new HttpErrorResponse(statusCode, apiError);
                } else {
                    /**
                     * Any other shape.
                     */
                    result = new HttpErrorResponse(statusCode, ErrorCode.UNEXPECTED_ERROR, null);
                }

                return result;
            } catch (JsonException e) {
                // Any JsonException from building the object or reading its fields becomes an
                // IOException that keeps it as the cause.
                throw new IOException("Invalid JSON object", e);
            }
        }
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * True whenever getError returns null, so BodyResult and EmptyResult always count as success.
     */
    public final boolean isSuccess() {
        return this.getError() == null;
    }

    public abstract String getBody();

    public abstract ApiError getError();

    @Override
    public String toString() {
        // A null body gives No Content before the error is checked, so an error result without
        // body text prints No Content.
        if(this.getBody() != null) {
            if (this.isSuccess()) {
                return "Ok";
            }
            ApiError error = this.getError();
            return "Error: " + (error == null ? null : error.getMessage());
        } else {
            return "No Content";
        }
    }
}
