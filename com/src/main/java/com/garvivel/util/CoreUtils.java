/*
 * Holds no members; the byte constructor only forwards to the private constructor.
 */
package com.garvivel.util;

public final class CoreUtils {
    private CoreUtils() {}

    public CoreUtils(byte marker) {
        this();
    }
}
