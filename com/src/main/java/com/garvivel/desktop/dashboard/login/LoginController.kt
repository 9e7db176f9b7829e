/*
 * Login screen variant that clears the title and fills in the base controller's actions. Subscribe
 * switches the dashboard to a subscription view. Lost email and lost password open a translated
 * page through the supplied browser callback. When that flow reports an email, the dashboard
 * returns to login with it.
 */
package com.garvivel.desktop.dashboard.login

import com.garvivel.desktop.dashboard.Dashboard
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.dashboard.webview.WebViewController
import com.garvivel.desktop.ui.FXMLController.Companion.fxid
import com.garvivel.i18n.GettextLookup
import java.net.URL
import java.util.ResourceBundle
import javafx.scene.control.Label
import proguard.annotation.KeepName

class LoginController(dashboard: Dashboard, email: String?, browser: (String, ((WebViewController.WebViewParameters) -> Unit)) -> Unit) : BaseLoginController(dashboard, email, browser) {

    @get:KeepName
    private val titleLabel: Label by fxid()

    override fun initialize(url: URL?, bundle: ResourceBundle?) {
        // The base setup runs first, so clearing the title overrides any text set by the FXML or
        // the base class.
        super.initialize(url, bundle)
        titleLabel.text = ""
    }

    override fun subscribe() {
        dashboard.showView(SubscribeController(dashboard))
    }

    override fun lostEmail() {
        // The address goes through gettext lookup so a translation can replace it. Results without
        // an email are ignored.
        _browser(GettextLookup.translate(RSRC, "https://www.garvivel.com/fr/contact/")) { it.email?.let(dashboard::showLogin) }
    }

    override fun lostPassword() {
        _browser(GettextLookup.translate(RSRC, "https://www.garvivel.com/fr/connexion/mot-de-passe/oublie/")) { it.email?.let(dashboard::showLogin) }
    }

    override fun privacyPolicy() {
        LoginControllerKt.showPrivacyPolicy()
    }
}
