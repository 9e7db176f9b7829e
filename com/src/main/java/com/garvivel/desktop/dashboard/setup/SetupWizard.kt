/*
 * Wizard view over SetupWizardPane pages supplied by SetupPages, which receives the dashboard,
 * isNew and users; callback is handed to WizardView unchanged.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.desktop.dashboard.net.DashboardServer
import com.garvivel.desktop.dashboard.wizard.WizardView
import com.garvivel.model.UserSummary
import javafx.scene.Node

class SetupWizard(dashboard: DashboardServer, isNew: Boolean, users: List<UserSummary>?, callback: (String?, Boolean) -> Unit) :
    WizardView<SetupWizardPane, String, Node>(SetupPages(dashboard, isNew, users), callback)
