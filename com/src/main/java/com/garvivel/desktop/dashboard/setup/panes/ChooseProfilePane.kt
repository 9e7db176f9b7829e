/*
 * Pane that lists the known profiles as buttons and records the user's pick in the current
 * ProfileState. load rebuilds the list from SetupState each time; picking a button stores its
 * summary as the remote profile, while newProfile clears it, and both then call onNextPressed.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.model.types.Gender
import com.garvivel.desktop.dashboard.setup.SetupPages.Page
import com.garvivel.desktop.dashboard.setup.SetupWizardPane
import com.garvivel.desktop.dashboard.wizard.WizardView
import com.garvivel.desktop.ui.FXMLController.Companion.fxid
import com.garvivel.model.UserSummary
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.layout.VBox
import com.garvivel.desktop.dashboard.setup.SetupState
import proguard.annotation.KeepName

class ChooseProfilePane(
    wizard: WizardView<SetupWizardPane, *, *>,
    state: SetupState,
    identifier: Page
) : SetupWizardPane(wizard, state, identifier) {
    @get:KeepName
    private val profileList: VBox by fxid()

    override fun load() {
        super.load()

        // Cleared first so reloading the pane does not duplicate buttons.
        profileList.children.clear()

        state.profiles.forEach {
            // No gender gives no icon, so the button shows only its name.
            val icon = it.gender?.let(ChooseProfilePaneKt::getProfileIcon)
            Button(it.name, icon).apply {
                // Any gender but BOY, null included, gets the girl style.
                styleClass.add(if (it.gender == Gender.BOY) "boy" else "girl")
                styleClass.addAll("clear-button", "t4-bold")
                // Read back by chooseProfile.
                userData = it
                onAction = EventHandler { e -> chooseProfile(e) }
                profileList.children.add(this)
            }
        }
    }

    @FXML
    private fun newProfile(event: ActionEvent) {
        state.currentProfile.remoteProfile = null
        onNextPressed(event)
    }

    @FXML
    private fun chooseProfile(event: ActionEvent) {
        val button = event.source as Button
        state.currentProfile.remoteProfile = button.userData as UserSummary
        onNextPressed(event)
    }
}
