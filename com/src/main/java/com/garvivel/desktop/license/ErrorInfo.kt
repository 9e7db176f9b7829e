/*
 * Pairs an error code with a message and optional detail; toString gives "code : message", adding
 * "(detail)" only when detail is non-empty.
 */
package com.garvivel.desktop.license

import com.garvivel.http.ErrorCode
import com.garvivel.util.AppUtils

class ErrorInfo(status: Int, val code: ErrorCode, val message: String?, val detail: String?) {

    override fun toString(): String {
        var s = "$code : $message"
        detail?.let {
            if (AppUtils.isNotEmpty(it)) s = "$s ($detail)"
        }
        return s
    }

}
