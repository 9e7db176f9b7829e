/*
 * Has no members; its static initializer creates one instance through the private constructor when
 * the class loads.
 */
package com.garvivel.desktop.msgpack;

public final class FrameConstants {
    static {
        new FrameConstants();
    }

    private FrameConstants() {}
}
