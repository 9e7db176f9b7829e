package com.garvivel.desktop.dashboard.wizard

import com.garvivel.desktop.ui.ViewController
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.scene.Node
import javafx.scene.control.Button

/**
 * This class is a base class for all wizard pages.
 *
 * Every pane is linked with the wizard which manages it through a WizardView
 */
open class WizardPane protected constructor(protected val wizard: WizardView<*, *, *>) :
        ViewController<Node>() {
    // Injected by FXML when the page declares these buttons

    @FXML
    override var defaultButton: Button? = null

    /**
     * Null when the page's FXML declares no button with this fx:id, and the getters then return
     * null.
     */
    @FXML
    override var cancelButton: Button? = null

    /**
     * This method is called when the user press the back button. It calls the wizard#previous
     *
     * @param event The event
     */
    @FXML
    fun onPreviousPressed(event: ActionEvent) {
        // On the first page this cancels the wizard, and it throws IllegalStateException while a
        // reply is pending.
        wizard.previous()
    }

    /**
     * This method is called when the user press the next button. It calls the wizard#next
     *
     * @param event The event
     */
    @FXML
    fun onNextPressed(event: ActionEvent) {
        // Clicks during the forward transition are dropped.
        wizard.next()
    }
}
