package org.a.a;

/**
 * The type exception: it stands where msgpack-core's MessageTypeException stands, between b and c.
 */
public class m extends b {
    public m() {
    }
}
