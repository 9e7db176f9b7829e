/*
 * Has no members; its byte constructor simply delegates to the private one.
 */
package com.garvivel.util;

public final class IoUtils {
    private IoUtils() {}

    public IoUtils(byte marker) {
        this();
    }
}
