/*
 * Builds a non-resizable About window that shows the application icon and a version label. The
 * constructor fixes the version first: it uses the one passed in, or else one read for this class.
 * If that read fails, there is no version. initialize later copies the version into the label as
 * text, or as an empty string. show() attaches the FXML root to the window on its first call. On
 * every call it either raises the window if it is already visible, or centres and shows it.
 */
package com.garvivel.desktop.dashboard.about

import com.garvivel.desktop.bridge.PlatformBridge
import com.garvivel.desktop.dashboard.LOG
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.ui.FXMLController
import com.garvivel.desktop.ui.FXMLController.Companion.fxid
import com.garvivel.util.Version
import java.io.IOException
import java.net.URL
import java.util.ResourceBundle
import javafx.fxml.Initializable
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.control.Label
import javafx.scene.image.ImageView
import javafx.stage.Stage
import proguard.annotation.KeepName

class AboutController(parent: Stage?, version: Version?) : FXMLController(), Initializable {

    override val root: Parent by fxml("About", RSRC)

    @get:KeepName private val version: Label by fxid()
    @get:KeepName private val icon: ImageView by fxid()

    private val srvVersion: Version?

    private val window: Stage = PlatformBridge.INSTANCE.init(Stage()).apply {
        // When a parent stage is given, it becomes the owner of the About window.
        if (parent != null) initOwner(parent)
    }

    init {
        // Without a given version, read the one stored with this class
        srvVersion = if (version != null) version else try {
            Version.readVersion(AboutController::class.java)
        } catch (ex: IOException) {
            LOG.warn("Error reading file version", ex)
            null
        }
    }

    override fun initialize(location: URL, resources: ResourceBundle) {
        icon.imageProperty().set(PlatformBridge.INSTANCE.applicationIcon)
        if (srvVersion != null) {
            version.text = srvVersion.toString()
        } else {
            version.text = ""
        }
    }

    fun show() {
        // The scene is created once; later calls reuse it rather than wrapping the same root in a
        // new Scene.
        if (window.scene == null) {
            window.scene = Scene(root)
            window.isResizable = false
        }
        if (window.isShowing) {
            window.toFront()
        } else {
            window.centerOnScreen()
            window.show()
        }
    }

}
