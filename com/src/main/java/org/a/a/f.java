/*
 * Static helpers: three tests on a byte's high bits and two null checks that return their argument
 * or throw NullPointerException.
 */
package org.a.a;

public class f {
    /**
     * Tests the unsigned value for 0 to 127 or 224 to 255; for example, -5 is 251, so true.
     */
    public static final boolean a(byte value) {
        return (value & 255) <= 127 || (value & 255) >= 224;
    }

    public static final boolean b(byte value) {
        // Keeps the high four bits, so it matches 0x90 to 0x9F; for example, 0x95 & 0xF0 = 0x90 =
        // -112.
        return (byte)(value & -16) == -112;
    }

    public static final boolean c(byte value) {
        return (byte)(value & -32) == -96;
    }

    public static <T> T a(T reference) {
        if(reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static <T> T a(T reference, Object errorMessage) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return reference;
        }
    }
}
