/*
 * Confirmation view shown after subscribing, displaying the subscribed email. Back rebuilds the
 * subscription view from the same info. Done returns to the login view prefilled with that email.
 */
package com.garvivel.desktop.dashboard.login

import com.garvivel.desktop.dashboard.Dashboard
import com.garvivel.desktop.ui.FXMLController.Companion.fxid
import com.garvivel.desktop.ui.ViewController
import java.net.URL
import java.util.ResourceBundle
import javafx.application.Platform
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.Parent
import javafx.scene.control.Button
import javafx.scene.control.Label

class SubscribeDoneController(private val dashboard: Dashboard, private val info: SubscribeController.SubscriptionInfo) : ViewController<Parent>("SubscribeDone"), Initializable {

    private val emailLabel: Label by fxid()
    private val doneButton: Button by fxid()

    override fun initialize(url: URL?, bundle: ResourceBundle?) {
        // The button label comes from the FXML and is upper-cased here at runtime.
        doneButton.text = doneButton.text.uppercase()
        emailLabel.text = info.email
        // Focus is requested on a later FX pulse, since during initialize the button may not yet
        // be in a shown scene.
        Platform.runLater {
            doneButton.requestFocus()
        }
    }

    @FXML
    private fun back(@Suppress("UNUSED_PARAMETER") ignored: ActionEvent) {
        dashboard.showView(SubscribeController(dashboard, info))
    }

    @FXML
    private fun done(@Suppress("UNUSED_PARAMETER") ignored: ActionEvent) {
        dashboard.showLogin(info.email)
    }
}
