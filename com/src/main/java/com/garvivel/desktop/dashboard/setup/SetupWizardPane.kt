/*
 * Base for setup wizard pages: each pane shares the SetupState and a Page identifier, and
 * subclasses override the load, validate and back hooks.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.desktop.dashboard.setup.SetupPages.Page
import com.garvivel.desktop.dashboard.wizard.WizardPane
import com.garvivel.desktop.dashboard.wizard.WizardReplyCallBacks
import com.garvivel.desktop.dashboard.wizard.WizardView
import java.net.URL
import java.util.ResourceBundle
import javafx.fxml.Initializable

open class SetupWizardPane protected constructor(
    wizard: WizardView<SetupWizardPane, *, *>,
    protected val state: SetupState,
    val identifier: Page
) : WizardPane(wizard), Initializable {
    override fun initialize(location: URL, resources: ResourceBundle) {
        // Adapt the reply buttons to the pane's position
        cancelButton?.apply {
            // On a page with no previous page the cancel button is hidden and disabled; elsewhere
            // it shows.
            val hasPrevious = wizard.hasPrevious()
            isVisible = hasPrevious
            isDisable = !hasPrevious
        }
    }

    open fun load() { }
    /**
     * Default accepts immediately by calling ok.
     */
    open fun validate(cb: WizardReplyCallBacks) { cb.ok() }
    open fun back() { }
}
