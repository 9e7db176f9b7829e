/*
 * Runs a Dashboard whose licence is undefined, so it opens on the login view, and answers its
 * sign-in requests with whatever each test chooses. connect types fixed credentials and presses
 * the connect button. The service checks those credentials and replies with the current signIn
 * answer, and the test then closes the resulting alert by its translated header. Requests must
 * come in the asserted order, since TestService.next reads them one at a time.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.dashboard.webview.WebViewController
import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.msgpack.ResponseStatus.NOT_SUPPORTED
import com.garvivel.desktop.msgpack.ResponseStatus.OK
import com.garvivel.desktop.msgpack.ResponseStatus.WEB_SERVICE_ERROR
import com.garvivel.http.ErrorCode
import com.garvivel.i18n.GettextLookup.translate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.TextField
import javafx.scene.web.WebView
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Signing in from the login view as the Dashboard shows it: each refusal the service answers, the
 * licence of a good account, resend activation and the pages shown in the in-app browser.
 */
class LoginTest {
    /**
     * The answer the next SETUP 1 request gets. connect sets it before pressing the button, so
     * each sign-in within one test can be answered differently.
     */
    private var signIn: Pair<ResponseStatus, ((MsgpackWriter) -> Unit)?> = NOT_SUPPORTED to null
    private lateinit var service: TestService

    /**
     * A WEB_SERVICE_ERROR body: the number 403, the error's numeric code, a message and an
     * optional detail, in that order.
     */
    private fun error(code: ErrorCode, detail: String? = null): Pair<ResponseStatus, (MsgpackWriter) -> Unit> =
        WEB_SERVICE_ERROR to { w -> w.writeInt(403).writeInt(code.code).writeString("refused").writeString(detail) }

    /**
     * An OK body: the licence fields, then true and an empty list.
     */
    private fun licence(type: LicenseType, expired: Boolean): Pair<ResponseStatus, (MsgpackWriter) -> Unit> =
        OK to { w -> w.license(type, "p@home.example", expired).writeBoolean(true).writeList(emptyList<String>()) { x, _ -> x } }

    private fun showLogin() {
        Fx
        service = TestService { type, subtype, reader ->
            when {
                type == Command.SESSION -> OK to null
                subtype == 0 -> OK to TestService.setup { it.license(LicenseType.UNDEFINED, null, false) }
                // Subtypes 1 and 7 each carry three strings, and the first two must be what
                // connect typed. A failed check throws before the service records the request, so
                // the test's next() times out with null instead of the expected request.
                subtype == 1 || subtype == 7 -> {
                    val credentials = List(3) { reader!!.readString() }
                    assertEquals(listOf("p@home.example", "pass word"), credentials.take(2))
                    if (subtype == 1) signIn else OK to null
                }
                else -> NOT_SUPPORTED to null
            }
        }
        startDashboard(service.port)
        // Discards SESSION 0 so that the next request read is whatever the login view sends.
        service.skipTo("SETUP 0")
        Fx.until("the login view") { Fx.find<TextField>("emailField") != null }
    }

    private fun connect(answer: Pair<ResponseStatus, ((MsgpackWriter) -> Unit)?>) {
        signIn = answer
        Fx.call {
            Fx.find<TextField>("emailField")!!.text = "p@home.example"
            Fx.find<TextField>("passwordField")!!.text = "pass word"
            Fx.find<Button>("connectButton")!!.fire()
        }
        // Each press must reach the service as one SETUP 1, before any other request.
        assertEquals("SETUP 1", service.next())
    }

    @AfterEach
    fun closeWindows() {
        Fx.closeAll()
    }

    @Test
    fun `connect stays disabled until both fields hold visible text`() {
        showLogin()
        fun disabledWith(email: String, password: String) = Fx.call {
            Fx.find<TextField>("emailField")!!.text = email
            Fx.find<TextField>("passwordField")!!.text = password
            Fx.find<Button>("connectButton")!!.isDisable
        }
        // Empty or whitespace-only text in either field, such as a space and a tab, keeps the
        // button disabled.
        assertTrue(disabledWith("", ""))
        assertTrue(disabledWith("p@home.example", " \t"))
        assertTrue(disabledWith("  ", "secret"))
        assertEquals(false, disabledWith("p@home.example", "secret"))
    }

    @Test
    fun `each refusal of the service shows its alert`() {
        showLogin()
        connect(error(ErrorCode.INVALID_EMAIL))
        Fx.closeAlert(RSRC.translate("Compte parent non reconnu."))

        connect(error(ErrorCode.INVALID_PASSWORD))
        Fx.closeAlert(RSRC.translate("Mot de passe incorrect"))
        // A wrong password leaves the whole password selected in its field.
        assertEquals("pass word", Fx.call { Fx.find<TextField>("passwordField")!!.selectedText })

        connect(error(ErrorCode.DEVICE_LIMIT_REACHED))
        Fx.closeAlert(RSRC.translate("Nombre maximal d’appareils atteint avec votre compte."))

        // A status the login view does not map gets the untranslated generic header, and the form
        // is enabled again afterwards.
        connect(NOT_SUPPORTED to null)
        Fx.closeAlert("Unexpected error")
        assertEquals(false, Fx.call { Fx.find<TextField>("emailField")!!.parent.isDisable })
    }

    @Test
    fun `a locked account offers the lost password page in the in-app browser`() {
        showLogin()
        connect(error(ErrorCode.ACCOUNT_LOCKED))
        Fx.closeAlert(RSRC.translate("Votre compte Garvivel a été verrouillé"))
        Fx.until("the lost password page") {
            Fx.find<WebView>("webView")?.engine?.location == RSRC.translate("https://www.garvivel.com/fr/connexion/mot-de-passe/oublie/")
        }
    }

    @Test
    fun `an account not activated can have its activation mail sent again`() {
        showLogin()
        connect(error(ErrorCode.INACTIVE_ACCOUNT, "trial"))
        Fx.closeAlert(RSRC.translate("Votre compte n'a pas encore été activé."))
        // The refusal carries the detail 'trial'. After the alert, the Dashboard must send SETUP 7
        // and then confirm with an alert naming the email.
        assertEquals("SETUP 7", service.next())
        Fx.closeAlert(String.format(RSRC.translate("Email send to %s"), "p@home.example"))
    }

    @Test
    fun `a good account's licence is refused when expired and leads to setup when valid`() {
        showLogin()
        connect(licence(LicenseType.TRIAL, true))
        Fx.closeAlert(RSRC.translate("Période d’essai expirée"))
        connect(licence(LicenseType.UNDEFINED, true))
        Fx.closeAlert(RSRC.translate("Invalid license"))
        connect(licence(LicenseType.TRIAL, false))
        // The sign-in brought the profiles, so the wizard only asks for the host.
        assertEquals("SETUP 4", service.next())
    }

    @Test
    fun `the in-app browser shows the lost email page, then Back returns to the login view`() {
        showLogin()
        // Fx.fire matches the translated button text, so these tests follow the active
        // translation.
        Fx.fire(RSRC.translate("E-mail parent oublié ?"))
        Fx.until("the lost email page") {
            Fx.find<WebView>("webView")?.engine?.location == RSRC.translate("https://www.garvivel.com/fr/contact/")
        }
        Fx.fire(RSRC.translate("Retour"))
        Fx.until("the login view again") { Fx.find<WebView>("webView") == null && Fx.find<TextField>("emailField") != null }
    }

    @Test
    fun `the privacy policy opens in the system browser`() {
        showLogin()
        Fx.fire(RSRC.translate("Politique de confidentialité"))
        val address = RSRC.translate("https://www.garvivel.com/fr/politique-de-confidentialite/")
        Fx.until("the browser's record") { address in TestWeb.browsed() }
    }

    @Test
    fun `the close host ends the page and hands back its email`() {
        Fx
        // This test drives WebViewController alone in its own stage, with no Dashboard or service.
        val email = CompletableFuture<String?>()
        // The callback completes the future with the email taken from the query: %2B decodes to a
        // plus sign, not a space, and %40 to @.
        val ctrl = WebViewController({ email.complete(it.email) }, "https://close.portal.example/?a=1&email=kid%2Bparent%40home.example", false)
        Fx.call { Stage().apply { scene = Scene(ctrl.getView()) }.show() }
        assertEquals("kid+parent@home.example", email.get(20, SECONDS))
    }
}
