/*
 * Scans every ErrorCode for one whose code field equals the integer; the first match in
 * declaration order wins, and unknown codes give UNEXPECTED_ERROR.
 */
package com.garvivel.http;

import kotlin.jvm.JvmStatic;

public final class ErrorCodeLookup {
    private ErrorCodeLookup() {}

    @JvmStatic
    public static ErrorCode fromCode(int code) {
        for (ErrorCode e : ErrorCode.values()) {
            if (e.code == code) {
                return e;
            }
        }

        return ErrorCode.UNEXPECTED_ERROR;
    }

    public ErrorCodeLookup(byte marker) {
        this();
    }
}
