/*
 * Hosts a JavaFX WebView that loads a start URL, mirrors the page title into a read-only property
 * and turns JavaScript dialogs into JavaFX alerts. A listener on the load worker hides the view
 * while a page loads and shows it again on success. A load aimed at the close.portal.example host
 * is cancelled and handed to the delegate with the first email query value. Popups go to one
 * hidden engine whose target URLs open in the system browser. Loading the class also replaces the
 * JVM-wide default HTTPS socket factory with one built from an embedded certificate.
 */
package com.garvivel.desktop.dashboard.webview

import com.garvivel.desktop.dashboard.LOG
import com.garvivel.desktop.ui.Alerts
import com.garvivel.desktop.ui.ViewController
import com.garvivel.util.QueryParams
import com.garvivel.util.TlsHelper
import com.garvivel.util.AppUtils.isNotEmpty
import com.garvivel.util.AppUtils.playOnHover

import java.awt.Desktop
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URI
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.util.Collections
import java.util.LinkedList
import java.util.Optional

import javafx.animation.FadeTransition
import javafx.beans.property.ReadOnlyStringProperty
import javafx.beans.property.SimpleStringProperty
import javafx.concurrent.Worker
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.web.WebEngine
import javafx.scene.web.WebView
import javafx.util.Duration

import javax.net.ssl.HttpsURLConnection

/**
 * The delegate is how the view is left: it runs for the close host and for Back on the first
 * history entry. A null _url means nothing loads at startup. Subclasses can react to loads through
 * onPageLoading and onPageLoad.
 */
open class WebViewController( private val _delegate : (WebViewParameters) -> Unit,
                              private val _url: String?,
                              private val _hasBackButton: Boolean)
    : ViewController<Parent>( "WebView" ) {

    /**
     * Set to a loading text, an error text or the engine's title, and exposed read-only through
     * titleProperty().
     */
    private val _titleProperty = SimpleStringProperty(this,"title")
    /**
     * Created on the first popup request and then reused, so only one state listener is ever
     * attached to it.
     */
    private var _desktopBrowser : WebEngine? = null
    /**
     * Pending alerts. The head is the dialog on screen, so alerts appear one at a time.
     */
    private val _alerts = LinkedList<WebAlert>()

    /**
     * email is null when the query had no email value.
     */
    class WebViewParameters(val email: String?)

    @FXML private lateinit var webView : WebView
    @FXML private lateinit var buttonPane : Node


    private fun goToHome() {
        if (_url != null) {
            goTo(_url)
        }
    }

    /**
     * Skipped when the engine is already at that URL, so the page doesn't reload. The view becomes
     * visible again only on SUCCEEDED, so a cancelled or failed load leaves it hidden.
     */
    fun goTo(url: String) {
        if (webView.engine.location != url) {

            // Make the webView hidden during the page load
            webView.isVisible = false

            // Load the URL
            webView.engine.load(url)
        }
    }

    fun titleProperty(): ReadOnlyStringProperty {
        return _titleProperty
    }

    @FXML
    private fun initialize() {
        // SCHEDULED comes before the request is sent, so cancelling here stops the page from being
        // fetched.
        webView.engine.loadWorker.stateProperty().addListener { _, _, newState ->

            if ( newState == Worker.State.SCHEDULED ) {

                val location = webView.engine.location
                val uri = URI.create( location )

                when (uri.host) {
                    "close.portal.example" -> {
                        // Cancel the load
                        webView.engine.loadWorker.cancel()

                        // Keep the email param from the query string
                        val params = QueryParams.parseQuery( uri.rawQuery )
                        // getValues may give null or an empty list, and both lead to a null email.
                        // With two email entries, only the first reaches the delegate.
                        val email = params.getValues( "email" )

                        // Call the delegate
                        _delegate( WebViewParameters( if (email.isNullOrEmpty()) null else email[0]) )
                    }
                    else -> onPageLoading( webView )
                }

            } else if ( newState==Worker.State.FAILED ) {
                // The view stays hidden after a failure, since only SUCCEEDED makes it visible
                // again.
                _titleProperty.set("Network Error")
                LOG.warn("Page load error: {}", webView.engine.location, webView.engine.loadWorker.exception)
            } else if ( newState==Worker.State.SUCCEEDED ) {
                // Make the webView visible once the page load succeeded.
                webView.isVisible = true
                onPageLoad(webView)
            }
        }
        // The page's title may come after SUCCEEDED, when onPageLoad has read none: it replaces it.
        webView.engine.titleProperty().addListener { _, _, title -> if (title != null) _titleProperty.set(title) }
        // Alerts from the page go through the queue, so several alert() calls in a row show one
        // after another.
        webView.engine.setOnAlert { e ->
            show(WebAlert(Alert.AlertType.INFORMATION, _titleProperty.value, e.data))
        }
        webView.engine.setOnError { e ->
            show(WebAlert(Alert.AlertType.ERROR, _titleProperty.value, e.message))
        }
        webView.engine.setConfirmHandler {
            // showAndWait blocks until the user answers. Closing the dialog without a choice gives
            // an empty Optional, so confirm() returns false.
            val result : Optional<ButtonType> = Alerts.create(Alert.AlertType.CONFIRMATION, _titleProperty.value, message = it, ButtonType.OK,ButtonType.CANCEL).showAndWait()
            result.isPresent && result.get() == ButtonType.OK
        }
        // Every popup gets the same hidden engine instead of a new window. Its loads are caught
        // below and never rendered.
        webView.engine.setCreatePopupHandler {
            if (_desktopBrowser == null) {
                _desktopBrowser = WebEngine()
                _desktopBrowser!!.loadWorker.stateProperty().addListener { _, _, newState ->
                    if (newState == Worker.State.SCHEDULED) {
                        val location = _desktopBrowser!!.location
                        // A null or empty location is skipped, so nothing is passed to the system
                        // browser for it.
                        if (location != null && isNotEmpty( location )) {
                            // Replacing the pending load with empty content keeps the hidden
                            // engine from fetching the popup page itself.
                            _desktopBrowser!!.loadContent("")
                            // Opened on its own thread, not inside the state listener: on Linux,
                            // Desktop takes the AWT lock and waits for the GDK lock, which the JavaFX
                            // thread holds.
                            Thread {
                                try {
                                    Desktop.getDesktop().browse(URI.create(location))
                                } catch (e: IOException) {
                                    LOG.warn("Browsing to popup at location {} failed" , location , e )
                                }
                            }.start()
                        }
                    }
                }
            }
            _desktopBrowser
        }
        // JavaScript prompt() gets its default value back without asking the user.
        webView.engine.setPromptHandler {
            // DEV : input is disabled
            it.defaultValue
        }
        webView.engine.isJavaScriptEnabled = true
        webView.isContextMenuEnabled = true

        // Runs after all handlers are installed, so the first load's state changes and dialogs are
        // caught.
        goToHome()

        if (_hasBackButton) {
            // Fades from the pane's current opacity to fully opaque over 200 ms, played through
            // playOnHover.
            val fadeIn = FadeTransition( Duration.millis( 200.0 ), buttonPane)
            fadeIn.fromValue = buttonPane.opacity
            fadeIn.toValue = 1.0
            buttonPane.playOnHover( fadeIn )
        } else {
            // Hidden and disabled, so the pane is neither shown nor clickable.
            buttonPane.isVisible = false
            buttonPane.isDisable = true
        }

    }

    /**
     * Called when the browser begins loading a page
     */
    protected open fun onPageLoading( webView: WebView) {
        // Runs for each scheduled load except the close host, before any content arrives.
        _titleProperty.set("Loading…")
    }

    /**
     * Called when the browser successfully completes the loading of a page
     */
    protected open fun onPageLoad( webView: WebView ) {
        // The engine's title can still be null here. The title listener fills it in when the page
        // sets it.
        _titleProperty.set(webView.engine.title)
        LOG.info( "Page load done: {}" , webView.engine.location )
    }

    @FXML
    private fun back( event: ActionEvent) {
        val webHistory = webView.engine.history
        // Index 0 means there is no earlier page, so the delegate is called to leave the view.
        // Otherwise the page's own history steps back.
        if ( webHistory.currentIndex == 0 ) {
            _delegate( WebViewParameters( null ) )
        } else {
            webView.engine.executeScript("history.back()");
        }
    }

    private class WebAlert constructor( val type: Alert.AlertType,
                                        val title: String?,
                                        val message: String )

    /**
     * The dialog is opened only when the queue was empty before this alert. Otherwise the current
     * dialog's hidden handler opens it later.
     */
    private fun show(alert : WebAlert) {
        _alerts.offer(alert)
        if (_alerts.size==1)
            showNext()
    }
    private fun showNext()   {
        val alert = _alerts.peek()
        val dialog = Alerts.create(alert.type, alert.title, alert.message, ButtonType.OK)
        dialog.setOnHidden {
            // The head is removed only once its dialog is hidden. This keeps the queue non-empty
            // while a dialog is open, so show() never opens a second one.
            _alerts.remove()
            if (!_alerts.isEmpty())
                showNext()
        }
        dialog.show()
    }

    companion object {

        /**
         * Built on first access, which happens in the companion's init. The PEM text is parsed
         * into a keystore with one entry under the alias "ca".
         */
        private val trustedKeystore : KeyStore by lazy {
            val ca = """-----BEGIN CERTIFICATE-----
MIIDqDCCApCgAwIBAgIJAP7c4wEPyUj/MA0GCSqGSIb3DQEBBQUAMDQxCzAJBgNV
BAYTAkZSMRIwEAYDVQQKDAlEaGlteW90aXMxETAPBgNVBAMMCENlcnRpZ25hMB4X
DTA3MDYyOTE1MTMwNVoXDTI3MDYyOTE1MTMwNVowNDELMAkGA1UEBhMCRlIxEjAQ
BgNVBAoMCURoaW15b3RpczERMA8GA1UEAwwIQ2VydGlnbmEwggEiMA0GCSqGSIb3
DQEBAQUAA4IBDwAwggEKAoIBAQDIaPHJ1tazNHUmgh7stL7qXOEm7RFHYeGifBZ4
QCHkYJ5ayGPhxLGWkv8YbWkj4Sti993iNi+RB7lIzw7sebYs5zRLcAglozyHGxny
gQcPOJAZ0xH+hrTy0V4eHpbNgGzOOzGTtvKg0KmVEn2lmsxryIRWijOp5yIVUxbw
zBfsV1/pogqYCd7jX5xv3EjjhQsVWqa6n6xI4wmy9/Qy3l40vhx4XUJbzg4ij02Q
130yGLMLLGq/jj8UEYkgDncUtT2UCIf3JR7VsmAA7G8qKCVuKj4YYxclPz5EIBb2
JsglrgVKtOdjLPOMFlN+XPsRGgjBRmKfIrjxwo1p3Po6WAbfAgMBAAGjgbwwgbkw
DwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUGu3+QTmQtCRZvgHyUtVF9lo53BEw
ZAYDVR0jBF0wW4AUGu3+QTmQtCRZvgHyUtVF9lo53BGhOKQ2MDQxCzAJBgNVBAYT
AkZSMRIwEAYDVQQKDAlEaGlteW90aXMxETAPBgNVBAMMCENlcnRpZ25hggkA/tzj
AQ/JSP8wDgYDVR0PAQH/BAQDAgEGMBEGCWCGSAGG+EIBAQQEAwIABzANBgkqhkiG
9w0BAQUFAAOCAQEAhQMeknH2Qq/ho2Ge6/PAD/Kl1NqV5ta+aDY9fm4fTIrv0Q8h
bV6lUmPOEvjvKtpv6zf+EwLHyzs+ImvaYS5/1HI93TDhHkxAGYwP15zRgzB7mFnc
fca5DClMoTOi62c6ZYTTluLtdkVwj7Ur3vkj1kluPBS1xp81HlDQwY9qcEQCYsuu
HWhBp6pX6FOqB9IG9tUUBguRA3UsbHK1YZWaDYu5Def131TN3ubY1gkIl2PlwS6w
t0QmwCbAr1UwnjvVNioZBPRcHv/PLLf/0P2HQBHVESO7SMAhqaQoLf0V+LBOK/Qw
WyH8EZE0vkHve52Xdf+XlcCWWC/qu0bXu+TZLg==
-----END CERTIFICATE-----""".toByteArray( Charsets.UTF_8 )
            TlsHelper.createKeyStore( Collections.singletonMap( "ca" , TlsHelper.readCertificate( ByteArrayInputStream( ca ) ) ) )
        }

        /**
         * Runs once, when the class is first initialized. Every HttpsURLConnection created
         * afterwards in the JVM uses the new default factory. On any of the caught errors it is
         * only logged, and the previous default factory stays in place.
         */
        init {
            try {
                // This will set the global SSLSocketFactory to trust our certificates.
                HttpsURLConnection.setDefaultSSLSocketFactory( TlsHelper.createSslContext(trustedKeystore).socketFactory )
            } catch (e: IOException) {
                LOG.error("SSL Context initialization failed", e)
            } catch (e: KeyStoreException) {
                LOG.error("SSL Context initialization failed", e)
            } catch (e: KeyManagementException) {
                LOG.error("SSL Context initialization failed", e)
            }
        }

    }

}
