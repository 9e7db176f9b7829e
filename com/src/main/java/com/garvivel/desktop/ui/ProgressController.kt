package com.garvivel.desktop.ui

import com.garvivel.desktop.bridge.PlatformBridge
import com.garvivel.desktop.dashboard.RSRC
import java.io.IOException
import javafx.beans.property.StringProperty
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.fxml.FXMLLoader
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.stage.Modality
import javafx.stage.Stage
import kotlin.reflect.full.safeCast

class ProgressController(private val _owner: Stage?) {

    @FXML
    private lateinit var title: Label

    @FXML
    private lateinit var message: Label

    @FXML
    private lateinit var cancelButton: Button

    /** The lazily loaded window. */
    private val _stage by lazy {
        try {
            // Owner and modality can only be set before the stage is first shown, which the lazy
            // initialization guarantees.
            val stage = PlatformBridge.INSTANCE.init(Stage())
            if (_owner != null) {
                stage.initOwner(_owner)
                stage.initModality(Modality.WINDOW_MODAL)
            }
            // The FXML is resolved relative to this class.
            val stageRoot =
                    (javaClass.getResource("Progress.fxml")?: throw IllegalArgumentException(
                            "FXML file not found: { " +
                                    "class: $javaClass " +
                                    "file: Progress.fxml " +
                                    "}"
                    )).let {
                        FXMLLoader(
                                it,
                                RSRC
                        )
                    }.let {
                        // Labels in the FXML are resolved through the RSRC bundle.
                        assert(it.resources != null)
                        // The controller must be set before load() so that the @FXML fields are
                        // injected into this instance.
                        it.setController(this)
                        try {
                            it.load<Node>()
                        } catch (e: IOException) {
                            // Load failures surface as AssertionError, not through the outer
                            // IOException handler.
                            throw AssertionError("Corrupted FXML file", e)
                        }
                    }.let {
                        // safeCast yields null for a non-Parent root, and Scene needs a Parent.
                        Parent::class.safeCast(it)?: throw IllegalArgumentException(
                                "invalid FXML root element. " +
                                        "Expect ${Parent::class} but found ${it.javaClass}"
                        )
                    }

            stage.scene = Scene(stageRoot)
            // Closing the window is routed through cancel, so the listener runs for both the
            // button and the close.
            stage.setOnCloseRequest {
                cancel(ActionEvent(it.source, it.target))
            }
            stage.centerOnScreen()
            stage
        } catch (e: IOException) {
            throw IllegalStateException("Corrupted application", e)
        }
    }

    /**
     * Open the progress window.
     */
    fun open() {
        // The first call loads the FXML and builds the window.
        _stage.show()
    }

    /**
     * @return The title label property.
     */
    fun titleProperty(): StringProperty {
        // Reading _stage triggers loading, which injects the lateinit labels; otherwise accessing
        // them throws.
        _stage // Force initialization if necessary
        return title.textProperty()
    }

    /**
     * @return The message label property.
     */
    fun messageProperty(): StringProperty {
        _stage // Force initialization if necessary
        return message.textProperty()
    }

    /**
     * @return The cancel button label property.
     */
    fun cancelLabelProperty(): StringProperty {
        _stage // Force initialization if necessary
        return cancelButton.textProperty()
    }

    /**
     * Set the cancel event listener.
     *
     * @param onCancel The listener executed when cancel is clicked or if the window is closed.
     */
    fun setOnCancel(onCancel: EventHandler<ActionEvent>?) {
        this.onCancel = onCancel
    }

    /** The listener executed when the dialog is canceled. */
    private var onCancel: EventHandler<ActionEvent>? = null

    /**
     * Method executed when the cancel button is clicked.
     *
     * @param ev The cancel event.
     */
    @FXML
    private fun cancel(ev: ActionEvent) {
        // The listener runs before the window closes.
        onCancel?.handle(ev)
        _stage.close()
    }

    /**
     * Close the modal.
     */
    fun close() {
        // If the window was never opened, this still loads it first.
        _stage.close()
    }
}
