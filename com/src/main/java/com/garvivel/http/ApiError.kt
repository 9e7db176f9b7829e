package com.garvivel.http

import com.google.common.base.Objects

class ApiError(
  private val code: ErrorCode,
  val message: String?,
  val detail: String?,
) {
  @JvmOverloads
  constructor(code: Int, message: String?, detail: String?) : this(
      ErrorCode.fromCode(code), message, detail
  )

  override fun hashCode(): Int {
    // Only the code is hashed, because equals ignores a missing message or detail.
    return Objects.hashCode(code.value)
  }

  // Missing message or detail on either side does not make errors differ
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ApiError) return false
    if (this.code != other.code) return false
    // Example: (E, "x", null) equals (E, null, "y"), since each null side is skipped.
    return (this.message == null || other.message == null || this.message == other.message) && (this.detail == null || other.detail == null || this.detail == other.detail)
  }

  override fun toString(): String {
    val buf = StringBuilder()
    buf.append("{ result: ").append(code)
    if (message != null) {
      buf.append(", message: ").append(message)
    }
    if (detail != null) {
      // The detail is printed under the key "extra".
      buf.append(", extra: ").append(detail)
    }
    buf.append(" }")
    return buf.toString()
  }

}
