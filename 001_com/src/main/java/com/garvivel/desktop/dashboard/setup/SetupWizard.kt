package com.garvivel.desktop.dashboard.setup

import com.garvivel.desktop.dashboard.net.DashboardServer
import com.garvivel.desktop.dashboard.wizard.WizardView
import com.garvivel.model.UserSummary
import javafx.scene.Node

/**
 * Pages come from SetupPages; delegate is passed to WizardView unchanged.
 */
class SetupWizard(srv: DashboardServer, isMultiUser: Boolean, profiles: List<UserSummary>?, delegate: (String, Boolean) -> Unit) :
    WizardView<SetupWizardPane, String, Node>(SetupPages(srv, isMultiUser, profiles), delegate)
