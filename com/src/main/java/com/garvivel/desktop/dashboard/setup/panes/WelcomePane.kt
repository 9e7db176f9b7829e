/*
 * Setup wizard page with no behaviour of its own; everything it does comes from SetupWizardPane,
 * built with the given wizard, state and identifier.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.dashboard.setup.SetupPages
import com.garvivel.desktop.dashboard.setup.SetupState
import com.garvivel.desktop.dashboard.setup.SetupWizardPane
import com.garvivel.desktop.dashboard.wizard.WizardView

internal class WelcomePane(wizard: WizardView<SetupWizardPane, *, *>, state: SetupState, identifier: SetupPages.Page) :
  SetupWizardPane(wizard, state, identifier)
