/*
 * Starts a Dashboard against a TestService whose SETUP 0 answer carries a chosen licence, then
 * checks the admin home's web view and the path an expired licence takes. TestWeb supplies the
 * portal page and records every address handed to the system browser. This lets both web content
 * and browser launches be checked.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.ResponseStatus.NOT_SUPPORTED
import com.garvivel.desktop.msgpack.ResponseStatus.OK
import com.garvivel.i18n.GettextLookup.translate
import java.util.concurrent.TimeUnit.SECONDS
import javafx.scene.control.TextField
import javafx.scene.web.WebView
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The parents' portal in the admin window, and the up-sell of an expired licence. */
class HomeTest {

    private fun start(license: (com.garvivel.desktop.msgpack.MsgpackWriter) -> com.garvivel.desktop.msgpack.MsgpackWriter): Pair<TestService, Dashboard> {
        Fx
        val service = TestService { type, subtype, _ ->
            when {
                type == Command.SESSION -> OK to null
                // Any command with subtype 0 gets the SETUP 0 answer, because only SESSION is
                // matched by command.
                subtype == 0 -> OK to TestService.setup(license = license)
                else -> NOT_SUPPORTED to null
            }
        }
        return service to startDashboard(service.port).first
    }

    @AfterEach
    fun closeWindows() {
        Fx.closeAll()
    }

    @Test
    fun `home shows the portal with the licence's email, its page reaches window dashboard, dialogs with or without a title and pop-ups, and RESYNC goes out each minute`() {
        // The script polls every 100 ms until window.dashboard exists, then writes the premium
        // flag and the page's query string into the body text.
        TestWeb.page = """<html><head><title>Portal</title></head><body><script>
            (function wait() {
              if (!window.dashboard) { setTimeout(wait, 100); return; }
              window.dashboard.notifyChange();
              document.body.textContent = 'premium=' + window.dashboard.isPremium() + ' ' + location.search;
            })();</script></body></html>"""
        val (service, dashboard) = start { it.license(LicenseType.UNDEFINED, "p@home.example", false) }
        Fx.until("the login view") { Fx.find<TextField>("emailField") != null }
        Fx.call { dashboard.showAdminHome("b-42", false) }
        Fx.until("the portal's answer") {
            // The query carries the licence's email with @ escaped as %40, and premium is false
            // for this licence.
            Fx.find<WebView>("webView")?.engine?.executeScript("document.body.textContent") == "premium=false ?email=p%40home.example"
        }
        val engine = Fx.call { Fx.find<WebView>("webView")!!.engine }
        // The alert is deferred with setTimeout so that executeScript returns before the dialog
        // opens; the alert's header must be the page title.
        Fx.call { engine.executeScript("setTimeout(function() { alert('saved') }, 0)") }
        Fx.closeAlert("Portal")
        Fx.call { engine.loadContent("<html><body>untitled</body></html>") }
        // A page without a title element leaves engine.title null, so its alert must show no
        // header.
        Fx.until("the untitled page") { engine.loadWorker.state == javafx.concurrent.Worker.State.SUCCEEDED && engine.title == null }
        Fx.call { engine.executeScript("setTimeout(function() { alert('saved') }, 0)") }
        Fx.closeAlert(null)
        Fx.call { engine.executeScript("window.open('https://www.vendor.example/offers/')") }
        Fx.until("the pop-up in the system browser") { "https://www.vendor.example/offers/" in TestWeb.browsed() }
        // Waits up to 75 seconds for a RESYNC notification from the Dashboard.
        assertEquals(Notification.RESYNC, service.notifications.poll(75, SECONDS))
    }

    @Test
    fun `an expired licence opens the parents' site in the system browser and the login view with its email`() {
        start { it.license(LicenseType.TRIAL, "up@home.example", true) }
        Fx.until("the login view with the email") { Fx.find<TextField>("emailField")?.text == "up@home.example" }
        // The expected address is the translated site with the email appended as an escaped query.
        val site = RSRC.translate("https://parents.garvivel.com/") + "?email=up%40home.example"
        Fx.until("the parents' site in the system browser") { site in TestWeb.browsed() }
    }
}
