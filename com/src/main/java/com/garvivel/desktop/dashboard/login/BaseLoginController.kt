/*
 * Runs a JavaFX login form that sends an email and password to the dashboard's server and turns
 * the reply into either the setup screen or an alert. Edits to either field re-check whether the
 * connect button may be used. A submit disables the whole view, and every reply or error handler
 * enables it again before showing its result. Server callbacks never touch the view directly: each
 * outcome is posted to the JavaFX application thread with Platform.runLater. Subclasses supply the
 * navigation actions that the form's link handlers forward to.
 */
package com.garvivel.desktop.dashboard.login

import com.garvivel.desktop.dashboard.Dashboard
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.dashboard.webview.WebViewController
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.license.LicenseInfo
import com.garvivel.desktop.license.LicenseStatus
import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.license.LoginCredentials
import com.garvivel.desktop.license.ErrorInfo
import com.garvivel.desktop.license.addCredentials
import com.garvivel.desktop.license.toLicenseInfo
import com.garvivel.util.AppUtils.toErrorInfo
import com.garvivel.http.ErrorCode
import com.garvivel.i18n.GettextLookup
import com.garvivel.desktop.ui.Alerts
import com.garvivel.desktop.ui.ViewController
import com.garvivel.desktop.ui.FXMLController.Companion.fxid

import java.io.IOException
import java.net.URL
import java.util.Locale
import java.util.ResourceBundle

import javafx.application.Platform
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.Parent
import javafx.scene.control.Alert
import javafx.scene.control.ButtonBar.ButtonData
import javafx.scene.control.ButtonType
import javafx.scene.control.TextField
import javafx.scene.control.Button

import proguard.annotation.KeepName

/**
 * Base for login screens. A non-empty _email fills in the email field and moves focus to the
 * password field; otherwise the email field gets focus.
 */
abstract class BaseLoginController(
    protected val dashboard: Dashboard,
    private val _email: String?,
    protected val _browser: (path: String, callback: (param: WebViewController.WebViewParameters) -> Unit) -> Unit
) : ViewController<Parent>(
    "Login"
),
    Initializable {
    /**
     * KeepName keeps the generated getter's name when ProGuard processes the class, and the same
     * holds for the other two injected controls.
     */
    @get:KeepName
    private val emailField: TextField by fxid()

    @get:KeepName
    private val passwordField: TextField by fxid()

    @get:KeepName
    private val connectButton: Button by fxid()

    override fun initialize(url: URL?, bundle: ResourceBundle?) {
        // The focus change is deferred with runLater, so it runs only after initialize has
        // returned.
        Platform.runLater(Runnable {
            if (!_email.isNullOrEmpty()) {
                emailField.setText(_email)
                passwordField.requestFocus()
            } else {
                emailField.requestFocus()
            }
        })

        // Every edit to either field re-checks the button state.
        emailField.textProperty().addListener { _, _, _ -> onTextChange() }
        passwordField.textProperty().addListener { _, _, _ -> onTextChange() }
        // Listeners fire only on later changes, so this call sets the button state for the fields
        // as they start.
        onTextChange()
    }

    private fun onTextChange() {
        val email = emailField.getText()
        val pass = passwordField.getText()
        // The button stays disabled until both fields hold non-blank text; for example, email
        // "a@b" with password "   " is blank and keeps it disabled.
        connectButton.setDisable((email == null || email.isBlank()) || (pass == null || pass.isBlank()))
    }

    @FXML
    private fun connect(event: ActionEvent?) {
        val email = emailField.getText()
        val password = passwordField.getText()
        // The JVM default locale goes to the server together with the credentials.
        val locale = Locale.getDefault()
        val credentials = LoginCredentials(email, password, locale)
        // Disabling the view blocks a second submit while a request is pending; onReply or onError
        // enables it again.
        getView().setDisable(true)


        // dashboard.server must already be set, because the !! throws if it is null. The reply is
        // handled in the lambda below according to its status.
        dashboard.server!!.send(
            Command.SETUP,
            1,
            MsgpackWriter::addCredentials,
            credentials,
            { status, body->
                if (status == ResponseStatus.OK) {
                    // An OK reply must carry a body that converts to LicenseInfo, or an
                    // IOException is thrown inside the callback.
                    val reply: LicenseInfo = body?.toLicenseInfo() ?: throw IOException("Missing body")

                    Platform.runLater(Runnable { this.onReply(reply) })
                } else if (status == ResponseStatus.WEB_SERVICE_ERROR) {
                    // A web-service error carries an ErrorInfo. The credentials are passed along
                    // so that the inactive-account path can reuse them for its resend request.
                    val error: ErrorInfo = body?.toErrorInfo() ?: throw IOException("Missing body")

                    Platform.runLater(Runnable {
                        this.onError(
                            credentials,
                            error
                        )
                    })
                } else {
                    // Any other status only produces a generic alert that names the status.
                    Platform.runLater(Runnable { this.onError(status) })
                }
            })
    }

    /**
     * Runs on the FX thread. Only a license whose status is INVALID produces an alert; any other
     * status opens setup with the reply's enabled flag and profiles.
     */
    fun onReply(reply: LicenseInfo) {
        getView().setDisable(false)
        if (reply.license.status === LicenseStatus.INVALID) {
            // An INVALID trial that has not expired falls through to the generic invalid-license
            // error.
            if (reply.license.type === LicenseType.TRIAL && reply.license.isExpired) {
                showAlert(
                    Alert.AlertType.WARNING,
                    GettextLookup.translate(RSRC, "Période d’essai expirée"),
                    (GettextLookup.translate(
                        RSRC,
                        "Votre période d’essai gratuite de Garvivel Digital Coach est à présent terminée.\n"
                    ) +
                            GettextLookup.translate(RSRC, "Que souhaitez-vous faire ?"))
                )
            } else {
                showAlert(
                    Alert.AlertType.ERROR,
                    GettextLookup.translate(RSRC, "Invalid license"),
                    GettextLookup.translate(RSRC, "Your license is no longer valid")
                )
            }
        } else {
            dashboard.showSetup(reply.enabled, reply.profiles)
        }
    }

    /**
     * Chooses the alert from err.code. Every branch runs after the view has been enabled again, so
     * the user can retry.
     */
    fun onError(params: LoginCredentials, err: ErrorInfo) {
        getView().setDisable(false)

        when (err.code) {
            ErrorCode.INVALID_EMAIL -> showAlert(
                Alert.AlertType.ERROR,
                GettextLookup.translate(RSRC, "Compte parent non reconnu."),
                GettextLookup.translate(RSRC, "Vérifiez votre email ou cliquez sur «\u00a0Inscrivez-vous dès maintenant\u00a0»")
            )

            ErrorCode.INVALID_PASSWORD -> {
                showAlert(
                    Alert.AlertType.ERROR,
                    GettextLookup.translate(RSRC, "Mot de passe incorrect"),
                    GettextLookup.translate(RSRC, "Merci de vérifier votre mot de passe.")
                )
                // Focus moves to the password field and its text is selected, so the next
                // keystrokes replace the wrong password.
                passwordField.requestFocus()
                passwordField.selectAll()
            }

            ErrorCode.DEVICE_LIMIT_REACHED -> showAlert(
                Alert.AlertType.ERROR,
                GettextLookup.translate(RSRC, "Nombre maximal d’appareils atteint avec votre compte."),
                GettextLookup.translate(RSRC, "Supprimez un appareil dans la gestion des licenses.")
            )

            // When the detail is exactly "trial", the flag is true.
            ErrorCode.INACTIVE_ACCOUNT -> onInactiveAccount(params, "trial" == err.detail)
            ErrorCode.ACCOUNT_LOCKED -> {
                // Offers a password change, which unlocks the account
                val btn = ButtonType(
                    GettextLookup.translate(RSRC, "Changer de mot de passe"),
                    ButtonData.OK_DONE
                )
                val alert = Alerts.create(
                    Alert.AlertType.ERROR,
                    GettextLookup.translate(RSRC, "Votre compte Garvivel a été verrouillé"),
                    GettextLookup.translate(
                        RSRC,
                        """Un nombre important de tentative d${'\u02BC'}authentification sur votre compte avec le mauvais mot de passe on été détecté.

Vous devez changer de mot de passe pour déverrouiller votre compte."""
                    ),
                    btn,
                    ButtonType.CLOSE
                )
                prepareAlert(alert)
                // showAndWait blocks until the dialog closes. Only the change-password button
                // leads to lostPassword; Close or dismissing the dialog does nothing.
                alert
                    .showAndWait()
                    .filter { it -> it == btn }
                    .ifPresent { it -> lostPassword() }
            }

            else -> showAlert(
                Alert.AlertType.ERROR,
                "Unexpected error",
                "Something is wrong: " + err
            )
        }
    }

    /**
     * Reached for statuses that are neither OK nor WEB_SERVICE_ERROR, both from the login request
     * and from the resend request.
     */
    fun onError(status: ResponseStatus) {
        getView().setDisable(false)
        showAlert(
            Alert.AlertType.ERROR,
            "Unexpected error",
            "Something is wrong: " + status
        )
    }

    /**
     * Asks whether to resend the activation email and sends the request only if the user confirms.
     * The view was already enabled by onError, so it stays usable when the user cancels.
     */
    private fun onInactiveAccount(params: LoginCredentials, trial: Boolean) {
        val alert = Alerts.create(
            Alert.AlertType.WARNING,
            GettextLookup.translate(RSRC, "Votre compte n'a pas encore été activé."),
            GettextLookup.translate(
                RSRC,
                "Vous disposez bien d’un compte Premium pour le service Garvivel Digital Coach, mais vous ne pouvez pas utiliser le service tant que vous n’avez pas validé votre e-mail parent."
            ),
            ButtonType(
                GettextLookup.translate(RSRC, "Resend Activation Email"),
                ButtonData.OK_DONE
            ), ButtonType.CANCEL
        )
        prepareAlert(alert)
        val res = alert.showAndWait()

        // The Optional is empty when the dialog closes without a button. Only the resend button
        // carries OK_DONE, because Cancel has a different ButtonData.
        if (res.isPresent() && res.get().getButtonData() === ButtonData.OK_DONE) {
            getView().setDisable(true)

            // The request uses the same command and credentials as login, but passes 7 instead of
            // 1 as the second argument.
            dashboard.server!!.send(
                Command.SETUP,
                7,
                MsgpackWriter::addCredentials,
                params,
                { status, body ->
                    if (status == ResponseStatus.OK) {
                        // On OK the reply body is ignored; the confirmation title puts the email
                        // into the translated "%s" pattern.
                        Platform.runLater(Runnable {
                            getView().setDisable(false)
                            showAlert(
                                Alert.AlertType.INFORMATION,
                                java.lang.String.format(
                                    GettextLookup.translate(RSRC, "Email send to %s"),
                                    params.email
                                ),
                                GettextLookup.translate(RSRC, "Check your mailbox!")
                            )
                        })
                    } else if (status == ResponseStatus.WEB_SERVICE_ERROR) {
                        val error: ErrorInfo = body?.toErrorInfo() ?: throw IOException("Missing body")

                        // Errors go through the same onError, so a second INACTIVE_ACCOUNT reply
                        // opens this dialog again.
                        Platform.runLater(Runnable { this.onError(params, error) })
                    } else {
                        Platform.runLater(Runnable { this.onError(status) })
                    }
                })
        }
    }

    /**
     * The FXML link handlers ignore the event and delegate to the abstract actions that subclasses
     * implement.
     */
    @FXML
    private fun subscribe(e: ActionEvent?) {
        this.subscribe()
    }

    @FXML
    private fun lostEmail(e: ActionEvent?) {
        this.lostEmail()
    }

    @FXML
    private fun lostPassword(e: ActionEvent?) {
        this.lostPassword()
    }

    @FXML
    private fun privacyPolicy(e: ActionEvent?) {
        this.privacyPolicy()
    }

    protected abstract fun subscribe()

    protected abstract fun lostEmail()

    /**
     * Also called from the locked-account alert when the user picks the change-password button.
     */
    protected abstract fun lostPassword()

    protected abstract fun privacyPolicy()
}
