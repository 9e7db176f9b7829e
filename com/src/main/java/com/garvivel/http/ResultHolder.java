/*
 * Has no members; the byte constructor only delegates to the private constructor.
 */
package com.garvivel.http;

public final class ResultHolder {
    private ResultHolder() {}

    public ResultHolder(byte marker) {
        this();
    }
}
