/*
 * Shows a setup wizard page where the user picks a boy, a girl or a shared device. Each choice
 * sets state.currentProfile.gender and then advances through onNextPressed. When the session
 * already holds data, load removes the shared option and retitles the page.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.model.types.Gender
import com.garvivel.desktop.dashboard.setup.SetupPages
import com.garvivel.desktop.dashboard.setup.SetupState
import com.garvivel.desktop.dashboard.setup.SetupWizardPane
import com.garvivel.desktop.dashboard.wizard.WizardView
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.layout.Pane

internal class NewProfilePane(wizard: WizardView<SetupWizardPane, *, *>, state: SetupState, identifier: SetupPages.Page) :
  SetupWizardPane(wizard, state, identifier) {

  private val boyButton: Button by fxid()

  private val sharedProfile: Button by fxid()

  private val titleLabel: Label by fxid()

  override fun load() {
    super.load()
    // Si la session contient déjà des données…
    val map = state.sessionMap
    // A null or empty session map keeps the shared-device button.
    if (map != null && !map.isEmpty()) {
      // … Alors on ne peut créer que des profils pour des enfants
      val m = sharedProfile.parent as Pane
      m.children.remove(sharedProfile)
      titleLabel.text = "Créer un nouvel enfant"
    }
  }

  @FXML
  fun newChild(event: ActionEvent) {
    // Any source other than boyButton counts as a girl.
    state.currentProfile.gender = if (event.source == boyButton) Gender.BOY else Gender.GIRL
    onNextPressed(event)
  }

  @FXML
  fun sharedDevice(event: ActionEvent) {
    // A null gender marks the shared-device profile.
    state.currentProfile.gender = null
    onNextPressed(event)
  }
}
