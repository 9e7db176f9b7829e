/*
 * Holds platform-specific window behavior behind one shared INSTANCE, which is fixed to
 * OSBridgeImpl. init adds the cached window icons to a stage and returns that same stage, so
 * callers can keep configuring it in one expression.
 */
package com.garvivel.desktop.bridge

import com.garvivel.desktop.dashboard.Dashboard
import com.garvivel.desktop.dashboard.OSBridgeImpl
import javafx.scene.image.Image
import javafx.stage.Stage

abstract class PlatformBridge {

    fun getCurrentUser(): String = System.getProperty("user.name")

    abstract fun activate(stage: Stage)

    open val applicationIcon: Image
        get() = Image(Dashboard::class.java.getResourceAsStream("icon_256.png"))

    open fun init(stage: Stage): Stage {
        stage.icons.addAll(*IconCache.getIcons())
        return stage
    }

    companion object {
        @JvmField
        val INSTANCE: PlatformBridge = OSBridgeImpl()
    }
}
