package com.garvivel.http;

import kotlin.jvm.JvmStatic;

public final class ErrorCodeLookup {
    private ErrorCodeLookup() {}

    /**
     * Linear scan where the first matching constant wins; unknown codes fall back to
     * UNEXPECTED_ERROR.
     */
    @JvmStatic
    public static ErrorCode fromCode(int code) {
        ErrorCode[] array = ErrorCode.values();
        int i = 0;

        for(int length = array.length; i < length; ++i) {
            ErrorCode e = array[i];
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
