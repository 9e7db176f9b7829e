/*
 * Holds no members; the byte constructor only forwards to the private constructor.
 */
package com.garvivel.desktop.license;

public final class CloseCodeHolder {
    private CloseCodeHolder() {}

    public CloseCodeHolder(byte marker) {
        this();
    }
}
