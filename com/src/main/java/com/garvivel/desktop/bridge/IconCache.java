/*
 * Serves one shared icon array, built by WindowIcons only on the first getIcons call.
 */
package com.garvivel.desktop.bridge;

import javafx.scene.image.Image;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class IconCache {
    private static final Lazy<Image[]> icons = LazyKt.lazy(WindowIcons.INSTANCE);

    public static final Image[] getIcons() {
        return icons.getValue();
    }
}
