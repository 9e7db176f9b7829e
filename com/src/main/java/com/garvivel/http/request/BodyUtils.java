/*
 * Holds no members; its byte constructor simply forwards to the private one.
 */
package com.garvivel.http.request;

public final class BodyUtils {
    private BodyUtils() {}

    public BodyUtils(byte marker) {
        this();
    }
}
