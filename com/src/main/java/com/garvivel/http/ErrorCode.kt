/*
 * Maps each web-service error to its numeric code and its text form.
 */
package com.garvivel.http

/**
 * Error codes of the vendor's web service, as carried in error bodies.
 */
enum class ErrorCode(@JvmField val code: Int, val value: String) {
    UNEXPECTED_ERROR(0, "unexpected_error"),
    INVALID_EMAIL(1, "invalid_email"),
    INVALID_PASSWORD(2, "invalid_password"),
    DEVICE_LIMIT_REACHED(3, "device_limit_reached"),
    INACTIVE_ACCOUNT(4, "inactive_account"),
    ACCOUNT_LOCKED(5, "account_locked");

    companion object {
        @JvmStatic
        fun fromCode(code: Int): ErrorCode = ErrorCodeLookup.fromCode(code)
    }
}
