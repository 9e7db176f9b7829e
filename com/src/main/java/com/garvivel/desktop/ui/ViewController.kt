package com.garvivel.desktop.ui

import com.garvivel.desktop.dashboard.RSRC
import javafx.scene.Node
import javafx.scene.control.Alert
import javafx.scene.control.Alert.AlertType
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.stage.Modality

/**
 * Base class for controller handling read-only view.
 *
 * By read-only I mean the controller asks its view model to retrieve displayable value and events,
 * but it doesn't modify its composition.
 * However, the controller can interact with global properties managed by the view-model.
 *
 * @param fxmlPath The path the FXML file define the controller composition or {@code null} if there is none.
 */
open class ViewController<N: Node>(fxmlPath: String? = null): FXMLController() {

    // ===============================================================================================================
    //  Members

    /** The view root. */
    val _root: Node by fxml(fxmlPath, RSRC)


    // ===============================================================================================================
    //  Method

    /**
     * @return the root view, if any or {@code null} otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    fun getView(): N = _root as N

    /**
     * Prepare the alert then display it.
     *
     * @param alert The alert to prepare.
     */
    protected fun prepareAlert(alert: Alert) {
        // Set main windows
        stage?.let {
            // Owner and modality must be set before the alert is shown. Without a stage the alert
            // stays unowned and non-modal.
            alert.initOwner(it)
            alert.initModality(Modality.WINDOW_MODAL)
        }
    }

    /**
     * Show a modal dialog to the user.
     *
     * @param type The alert type to display.
     * @param title The dialog box title.
     * @param message The dialog message.
     */
    fun showAlert(type: AlertType, title: String, message: String?) {
        // The alert offers a single OK button.
        showAlert(Alerts.create(type, title, message, ButtonType.OK))
    }

    /**
     * Show a modal dialog to the user.
     *
     * @param alert The alert to display.
     */
    protected fun showAlert(alert: Alert) {
        // Prepare alert
        prepareAlert(alert)

        // Display it
        alert.show()
    }

    /**
     * @return The button that should be selected by default on each window represented by this controller,
     *   or {@code null} if there is none.
     */
    open val defaultButton: Button?
        get() = null

    /**
     * @return The button that should be selected on pressing ESC each window represented by this controller,
     *   or {@code null} if there is none.
     */
    open val cancelButton: Button?
        get() = null

    /**
     * Called to notify the view that it represents the key view.
     *
     * @param keyPane If the pane become key, otherwise, this is its not.
     */
    fun setKeyPane(keyPane: Boolean) {
        // The open getter is read once so that the assert and the assignment act on the same
        // button.
        val defaultButton = defaultButton;
        if (defaultButton != null) {
            // Revoking is only expected after this pane was made key. Enter then fires the default
            // button.
            assert(keyPane || defaultButton.isDefaultButton)
            defaultButton.isDefaultButton = keyPane
        }

        val cancelButton = cancelButton;
        if (cancelButton != null) {
            // Escape fires the cancel button. The role is only expected to be revoked from a pane
            // that holds it.
            assert(keyPane || cancelButton.isCancelButton)
            cancelButton.isCancelButton = keyPane
        }
    }
}
