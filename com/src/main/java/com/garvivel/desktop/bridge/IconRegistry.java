/*
 * Returns the shared PlatformBridge instance; the byte constructor only forwards to the private
 * constructor.
 */
package com.garvivel.desktop.bridge;

public final class IconRegistry {
    public static PlatformBridge getDefault() {
        return PlatformBridge.INSTANCE;
    }

    private IconRegistry() {}

    public IconRegistry(byte marker) {
        this();
    }
}
