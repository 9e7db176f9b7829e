/*
 * Acts as a function object: each call decodes new Image instances from resources resolved against
 * the Dashboard class and returns them smallest first.
 */
package com.garvivel.desktop.bridge

import com.garvivel.desktop.dashboard.Dashboard
import javafx.scene.image.Image

// Builds the small window icons (16, 32 and 48 px).
internal object WindowIcons : () -> Array<Image> {
    override fun invoke(): Array<Image> {
        return arrayOf(
            Image(Dashboard::class.java.getResourceAsStream("icon_16.png")),
            Image(Dashboard::class.java.getResourceAsStream("icon_32.png")),
            Image(Dashboard::class.java.getResourceAsStream("icon_48.png"))
        )
    }
}
