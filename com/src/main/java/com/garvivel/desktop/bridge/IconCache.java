package com.garvivel.desktop.bridge;

import javafx.scene.image.Image;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class IconCache {
    /**
     * Built on the first getIcons call; Kotlin's default lazy runs the initializer once.
     */
    private static final Lazy icons = LazyKt.lazy((Function0) WindowIcons.INSTANCE);

    public static final Image[] getIcons() {
        Lazy lazy = icons;
        return (Image[])lazy.getValue();
    }
}
