/*
 * Opens the subscribe form from a Dashboard on the login view. It checks what the form posts
 * through TestWeb, how the form reacts to the web service's replies, and when its submit button is
 * enabled. TestWeb.answer gives the reply to the next post, and TestWeb.posts queues each post as
 * a map of its fields plus its path. A test therefore sets the answer before firing submit.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.ResponseStatus.NOT_SUPPORTED
import com.garvivel.desktop.msgpack.ResponseStatus.OK
import com.garvivel.i18n.GettextLookup.translate
import java.util.Locale
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.TextField
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Creating an account from the login view's "Subscribe Now", through the vendor's web service. */
class SubscribeTest {

    private fun showSubscribe() {
        // Clears posts left by an earlier test so that polls see only this test's submissions.
        TestWeb.posts.clear()
        val service = TestService { type, subtype, _ ->
            when {
                type == Command.SESSION -> OK to null
                subtype == 0 -> OK to TestService.setup { it.license(LicenseType.UNDEFINED, null, false) }
                else -> NOT_SUPPORTED to null
            }
        }
        startDashboard(service.port)
        Fx.until("the login view") { Fx.find<TextField>("emailField") != null }
        Fx.fire(RSRC.translate("Inscrivez-vous dès maintenant"))
        Fx.until("the subscribe view") { Fx.find<CheckBox>("licenseBox") != null }
    }

    /**
     * Fills the form on the FX thread and returns the submit button for the caller to inspect or
     * fire.
     */
    private fun fill(email: String, password: String, confirmation: String, terms: Boolean) = Fx.call {
        Fx.find<TextField>("emailField")!!.text = email
        Fx.find<TextField>("passwordField")!!.text = password
        Fx.find<TextField>("confirmationField")!!.text = confirmation
        Fx.find<CheckBox>("licenseBox")!!.isSelected = terms
        Fx.find<Button>("submitButton")!!
    }

    @AfterEach
    fun closeWindows() {
        Fx.closeAll()
    }

    @Test
    fun `an account is created on the web service, a taken email is refused, and Done leads to sign-in`() {
        showSubscribe()
        TestWeb.answer = { 201 to """{"id": 7}""" }
        // The password is typed with spaces around it and posted trimmed, and the trimmed value
        // matches the confirmation.
        fill("new@home.example", " pw1 ", "pw1", true).let { b -> Fx.call { b.fire() } }
        val post = TestWeb.posts.poll(20, SECONDS)!!
        // Besides the typed email and password, the post carries the default locale, fixed values
        // for the other fields, and the request path under 'path'.
        assertEquals(mapOf("email" to "new@home.example", "password" to "pw1", "locale" to Locale.getDefault().toString(),
            "country" to "N/A", "state" to "inactive", "product" to "dashboard", "os" to "macos", "box_garvivel" to "false",
            "path" to "/api/vendor/public/v1/accounts.php"), post)
        Fx.until("the done view") { Fx.find<Label>("emailLabel")?.text == "new@home.example" }

        // Back returns to the filled form; the same email is now refused with the server's detail.
        Fx.fire(RSRC.translate("Retour"))
        Fx.until("the filled form") { Fx.find<TextField>("emailField")?.text == "new@home.example" }
        // A conflict reply's param text becomes the alert's content, under the translated failure
        // header.
        TestWeb.answer = { 409 to """{"code": 0, "message": "conflict", "param": "An account already exists"}""" }
        Fx.call { Fx.find<Button>("submitButton")!!.fire() }
        Fx.until("the refusal") { Fx.alert()?.contentText == "An account already exists" }
        Fx.closeAlert(RSRC.translate("La création du compte a échoué"))

        // A 201 reply with an empty body still counts as success and reaches the done view.
        TestWeb.answer = { 201 to "" }
        fill("other@home.example", "pw2", "pw2", true).let { b -> Fx.call { b.fire() } }
        Fx.until("the done view") { Fx.find<Label>("emailLabel")?.text == "other@home.example" }
        Fx.call { Fx.find<Button>("doneButton")!!.fire() }
        // Done returns to the login view with the new email already filled in.
        Fx.until("the login view with the email") { Fx.find<TextField>("emailField")?.text == "other@home.example" && Fx.find<Button>("connectButton") != null }
    }

    @Test
    fun `submit needs every field and the terms, and a differing confirmation sends nothing`() {
        showSubscribe()
        // Submit stays disabled without the terms, with a blank confirmation, or with a blank
        // email.
        assertTrue(fill("a@home.example", "pw", "pw", false).isDisable)
        assertTrue(fill("a@home.example", "pw", " ", true).isDisable)
        assertTrue(fill(" ", "pw", "pw", true).isDisable)
        val submit = fill("a@home.example", "pw", "other", true)
        assertEquals(false, submit.isDisable)
        // A differing confirmation enables submit, but firing it posts nothing within 500 ms and
        // moves the focus to the password field.
        Fx.call { submit.fire() }
        assertNull(TestWeb.posts.poll(500, MILLISECONDS))
        Fx.until("the focus on the password") { Fx.find<TextField>("passwordField")!!.isFocused }
    }

    @Test
    fun `the terms and the privacy policy open in the system browser`() {
        showSubscribe()
        Fx.fire(RSRC.translate("Conditions Générales d'Utilisation"))
        Fx.fire(RSRC.translate("Politique de confidentialité"))
        val expected = listOf("https://www.garvivel.com/fr/cgu/pack/", "https://www.garvivel.com/fr/politique-de-confidentialite/").map { RSRC.translate(it) }
        // containsAll ignores the order in which the two addresses were opened.
        Fx.until("the browser's record") { TestWeb.browsed().containsAll(expected) }
    }
}
