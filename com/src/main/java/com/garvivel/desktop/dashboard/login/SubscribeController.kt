/*
 * Runs the account sign-up form. It fills the fields from an optional SubscriptionInfo and keeps
 * submit enabled only while the form is complete. On submit it checks the passwords, then posts
 * the form on a background future behind a progress dialog. Each outcome returns to the JavaFX
 * thread through Platform.runLater, which re-enables the view and closes the dialog. It then opens
 * SubscribeDoneController or shows an error alert.
 */
package com.garvivel.desktop.dashboard.login

import com.garvivel.http.ApiResultParser
import com.garvivel.http.HttpClient
import com.garvivel.i18n.GettextLookup.translate
import com.garvivel.http.request.HttpMethod
import com.garvivel.http.request.HttpRequest
import com.garvivel.util.OsDetector
import com.garvivel.desktop.dashboard.Dashboard
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.ui.ProgressController
import com.garvivel.desktop.ui.ViewController
import com.garvivel.desktop.ui.FXMLController.Companion.fxid
import java.awt.Desktop
import java.io.IOException
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.ResourceBundle
import java.util.concurrent.CompletableFuture
import javafx.application.Platform
import javafx.event.ActionEvent
import javafx.event.Event
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Alert
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.PasswordField
import javafx.scene.control.TextField
import javafx.scene.layout.StackPane

/**
 * A non-null info fills every field and ticks the license box, while null leaves the form as the
 * layout loads it.
 */
class SubscribeController(private val dashboard: Dashboard, private val info: SubscriptionInfo? = null) : ViewController<StackPane>("Subscribe"), Initializable {

    private val emailField by fxid<TextField>()
    private val passwordField by fxid<PasswordField>()
    private val confirmationField by fxid<PasswordField>()
    private val submitButton by fxid<Button>()
    private val licenseBox by fxid<CheckBox>()
    private val garvivelBox by fxid<CheckBox>()

    @FXML private fun openCGU(e: Event) {
        // Off the JavaFX thread: on Linux, Desktop takes the AWT lock and waits for the GDK lock,
        // which that thread holds.
        val uri = URI(RSRC.translate("https://www.garvivel.com/fr/cgu/pack/"))
        Thread { Desktop.getDesktop().browse(uri) }.start()
    }

    override fun initialize(location: URL?, resources: ResourceBundle?) {
        if (info != null) {
            emailField.text = info.email
            passwordField.text = info.password
            confirmationField.text = info.password
            licenseBox.isSelected = true
            garvivelBox.isSelected = info.garvivel
        }

        // Deferred so the focus request runs after initialize returns, once the loaded view can be
        // placed in a scene.
        Platform.runLater { emailField.requestFocus() }

        // Any edit or license toggle re-runs validation; garvivelBox gets no listener because it
        // never affects the submit button.
        emailField.textProperty().addListener { _, _, _ -> onTextChange() }
        passwordField.textProperty().addListener { _, _, _ -> onTextChange() }
        confirmationField.textProperty().addListener { _, _, _ -> onTextChange() }
        licenseBox.selectedProperty().addListener { _, _, _ -> onTextChange() }
        root.styleClass.add(resources?.translate("signup"))

        // Run once so the button matches the values filled from info, instead of waiting for the
        // first edit.
        onTextChange()
    }

    private fun onTextChange() {
        // Whitespace-only text counts as empty, so a field holding "  " keeps submit disabled.
        val emailOk = emailField.text.let { it != null && it.isNotBlank() }
        val passwordOk = passwordField.text.let { it != null && it.isNotBlank() }
        val confirmationOk = confirmationField.text.let { it != null && it.isNotBlank() }
        val isChecked = licenseBox.isSelected
        // Submit is enabled only when all three fields hold non-blank text and the license is
        // accepted. garvivelBox is optional.
        submitButton.isDisable = !isChecked || !emailOk || !passwordOk || !confirmationOk
    }

    @FXML private fun signin(e: ActionEvent) {
        dashboard.showLogin()
    }

    @FXML private fun subscribe(e: ActionEvent) {
        // Both values are trimmed before comparing, so "abc " and "abc" match, and "abc" is what
        // gets sent.
        val password = passwordField.text.trim()
        val confirmation = confirmationField.text.trim()
        // A mismatch only logs and refocuses the password field; no alert is shown and no request
        // starts.
        if (password != confirmation) {
            println("Password don't matched")
            passwordField.requestFocus()
            return
        }
        val email = emailField.text.trim()
        subscribe(email, password)
    }

    @FXML private fun privacyPolicy(e: Event) {
        LoginControllerKt.showPrivacyPolicy()
    }

    data class SubscriptionInfo(val email: String, val password: String, val garvivel: Boolean)

    private fun subscribe(email: String, password: String) {

        val client = HttpClient(URI("https://www.vendor.example"))

        /**
         * Disabling the root blocks a second submit while the call runs; both completion paths
         * below re-enable it.
         */
        root.isDisable = true
        val progressController = ProgressController(stage)
        progressController.titleProperty().value = RSRC.translate("Création du compte")
        progressController.messageProperty().value = RSRC.translate("Le compte est en cours de création…")
        progressController.open()
        // The form is read here, on the JavaFX thread.
        val form = subscribeRequest(email, password)

        /**
         * runAsync runs on the common pool, so the blocking execute stays off the JavaFX thread
         * and all UI work inside goes through Platform.runLater.
         */
        request = CompletableFuture.runAsync {
            try {

                val result = client.execute(form, ApiResultParser.DEFAULT)
                Platform.runLater {
                    root.isDisable = false
                    progressController.close()
                    if (result.isSuccess) {
                        // garvivelBox is read when the response arrives, not when submit was
                        // pressed. Both happen on the FX thread.
                        val info = SubscriptionInfo(email, password, garvivelBox.isSelected)
                        dashboard.showView(SubscribeDoneController(dashboard, info))
                    }
                    else {
                        println(result)
                        // When result.error is null, the alert gets a null detail.
                        showAlert(Alert.AlertType.ERROR, RSRC.translate("La création du compte a échoué"), result.error?.detail)
                    }
                }
            }
            catch (e: IOException) {
                // A network failure restores the view the same way as a failed response, showing
                // the exception message instead.
                Platform.runLater {
                    root.isDisable = false
                    progressController.close()
                    println(e)
                    showAlert(Alert.AlertType.ERROR, RSRC.translate("La création du compte a échoué"), e.message)
                }
            }
            request = null
        }

        request!!.thenRun {
            request = null
        }
    }

    /**
     * Holds the pending sign-up task from the start of subscribe until the task finishes.
     */
    private var request: CompletableFuture<Void>? = null

    private fun subscribeRequest(email: String, password: String): HttpRequest {
        val request = HttpRequest("/api/vendor/public/v1/accounts.php", HttpMethod.POST)
        request.param("email", email)
        request.param("password", password)
        // The locale is the JVM default, for example fr_FR, not a choice made in the form.
        request.param("locale", Locale.getDefault().toString())
        request.param("country", "N/A")
        request.param("state", "inactive")
        request.param("product", dashboard.productIdentifier)
        // Any OS other than Windows is reported as macos.
        request.param("os", if (OsDetector.isWindows) "windows" else "macos")
        request.param("box_garvivel", garvivelBox.isSelected)
        return request
    }

}
