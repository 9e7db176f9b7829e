/*
 * Has no members; the public byte constructor just calls the private constructor.
 */
package com.garvivel.net.request;

public final class RequestConstants {
    private RequestConstants() {}

    public RequestConstants(byte marker) {
        this();
    }
}
