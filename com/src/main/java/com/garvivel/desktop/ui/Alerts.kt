/*
 * Builds JavaFX alerts whose content is a DialogPane loaded from FXML instead of the default
 * layout. create makes the Alert, styles it, swaps in the loaded pane, then binds the pane's title
 * and message labels to the alert's header and content text, so later changes to either still
 * show. The icon view follows the alert type through a listener, with icons chosen by
 * getIconForStyle.
 */
package com.garvivel.desktop.ui

import com.garvivel.desktop.bridge.PlatformBridge
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.Label
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.Pane
import java.util.ListResourceBundle
import proguard.annotation.KeepName

object Alerts {
    /**
     * Maps an alert type to its icon: NONE gives no image, CONFIRMATION reuses the application
     * icon, and the rest load a PNG that sits next to this class; each stream is closed once the
     * Image has been read.
     */
    private fun getIconForStyle(type: Alert.AlertType) =
        when (type) {
            Alert.AlertType.NONE -> null
            Alert.AlertType.CONFIRMATION -> PlatformBridge.INSTANCE.applicationIcon
            Alert.AlertType.ERROR -> Alerts::class.java.getResourceAsStream("error.png").use { Image(it) }
            Alert.AlertType.WARNING -> Alerts::class.java.getResourceAsStream("warning.png").use { Image(it) }
            Alert.AlertType.INFORMATION -> Alerts::class.java.getResourceAsStream("information.png").use { Image(it) }
        }

    fun create(alertType: Alert.AlertType, title: String?, message: String?, vararg buttons: ButtonType): Alert {
        val alert = Alert(alertType, message, *buttons).apply {
            setTitle("")
            dialogPane.stylesheets.add(Alerts::class.java.stylesheet("alert.css"))
            dialogPane.header = Pane()
        }

        val pane = DialogPane.create().also { alert.dialogPane.content = it.root }

        val iconView = pane.iconView
        alert.alertTypeProperty().addListener { _, _, newValue -> iconView.image = getIconForStyle(newValue) }
        iconView.image = getIconForStyle(alertType)

        pane.titleLabel.textProperty().bind(alert.dialogPane.headerTextProperty())
        pane.messageLabel.textProperty().bind(alert.dialogPane.contentTextProperty())

        // Set last, after the binding, so the title reaches titleLabel through the header text
        // while the window title stays empty.
        alert.headerText = title

        return alert
    }

    private class DialogPane private constructor() : FXMLController() {
        @get:KeepName
        val iconView: ImageView by fxid()

        @get:KeepName
        val titleLabel: Label by fxid()

        @get:KeepName
        val messageLabel: Label by fxid()

        companion object {
            fun create() = DialogPane::class.fromFxml(
                DialogPane::class.java.simpleName,
                object : ListResourceBundle() {
                    override fun getContents(): Array<Array<Any>> = arrayOf()
                }
            ) {
                DialogPane()
            }
        }
    }
}
