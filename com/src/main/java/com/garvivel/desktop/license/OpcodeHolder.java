/*
 * Has no members; its public byte constructor just calls the private no-argument one.
 */
package com.garvivel.desktop.license;

public final class OpcodeHolder {
    private OpcodeHolder() {}

    public OpcodeHolder(byte marker) {
        this();
    }
}
