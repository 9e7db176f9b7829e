/*
 * Runs the desktop dashboard as a JavaFX application that talks to a local service through
 * DashboardServer, whose port comes from the first launch argument. start wires the server's
 * state, retry-count and notification callbacks. A retry count of 1 opens a progress dialog and a
 * count of 30 ends the app. A CONNECTED state sends a SETUP command, and its reply picks the first
 * view. Views are swapped inside the main window through showView, while the home page lives in a
 * separate admin window that then replaces _mainWindow.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.util.LoggerProvider
import java.util.ResourceBundle
import com.garvivel.desktop.dashboard.about.AboutController
import com.garvivel.desktop.dashboard.login.LoginController
import com.garvivel.desktop.dashboard.net.DashboardServer
import com.garvivel.desktop.dashboard.setup.SetupWizard
import com.garvivel.desktop.dashboard.webview.AdminWebViewController
import com.garvivel.desktop.dashboard.webview.WebViewController
import com.garvivel.desktop.bridge.PlatformBridge
import com.garvivel.desktop.license.License
import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.license.ProductInfo
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.ui.Alerts
import com.garvivel.desktop.ui.MainView
import com.garvivel.desktop.ui.ProgressController
import com.garvivel.desktop.ui.ViewController
import com.garvivel.i18n.GettextLookup.translate
import com.garvivel.model.UserSummary
import com.garvivel.util.Version
import com.garvivel.util.AppUtils.isNotEmpty
import com.garvivel.util.AppUtils.toLicense

import java.awt.Desktop
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLEncoder

import javafx.animation.KeyFrame
import javafx.animation.Timeline
import javafx.application.Application
import javafx.application.Platform
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.StageStyle
import javafx.util.Duration

import proguard.annotation.KeepApplication

val LOG = LoggerProvider.getLogger(LoggerProvider.prefix + "dashboard")

/**
 * Resolves to the Messages class in this package, because ResourceBundle.getBundle tries a class
 * with the bundle name before properties files; every translate call below reads from it.
 */
val RSRC: ResourceBundle = ResourceBundle.getBundle(Dashboard::class.java.`package`.name + ".Messages")

@KeepApplication
class Dashboard: Application() {

    companion object {

        @JvmStatic
        fun main(args: Array<String>) {
            // Set before launch so the JDK's HttpURLConnection lets restricted headers, such as
            // Host, be set on any request made in this process.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
            launch(Dashboard::class.java, *args)
        }

    }

    // Model
    var license: License? = null
        private set
    // Server version from the SETUP reply; it stays null until that reply arrives.
    private var _srvVersion: Version? = null
    internal var productIdentifier: String? = null
        private set

    private lateinit var _mainWindow: Stage
    private var _mainView: MainView? = null
    private var _about: AboutController? = null

    // The view currently in the main window; browse captures it as the view to restore.
    private var _ctrl: ViewController<*>? = null

    // Created on the first showAdminHome call; after that it is only started or stopped by the
    // admin window's showing listener.
    private var _syncTimer: Timeline? = null

    // Kept as a Lazy object, not only a delegate, so the CONSOLE_REOPEN handler can call
    // isInitialized without creating the window.
    private val _adminWindowLazy = lazy {
        PlatformBridge.INSTANCE.init(Stage(StageStyle.DECORATED)).apply {
            minWidth = 800.0
            width = 1024.0
            minHeight = 600.0
            height = 768.0
        }
    }

    private val _adminWindow by _adminWindowLazy
    // The close callback only hides the admin window, so later showAdminHome calls reuse the stage
    // and its scene.
    private val _adminCtrl by lazy {
        AdminWebViewController(this, { _adminWindow.hide() }, RSRC.translate("https://parents.garvivel.com/"), false)
    }

    // Connection
    private var _progress: ProgressController? = null
    var server: DashboardServer? = null
        private set

    // True once a SETUP reply or a license notification has stored a license; it switches
    // onConnecting and onConnectionError to their lost-connection wording.
    private val isStarted: Boolean
        get() {
            return (license != null)
        }

    // Connection state management
    private fun onConnecting() {
        if (_progress == null) {
            if (!_mainWindow.isShowing) {
                _mainWindow.show()
                _mainWindow.hide()
            }
            // Created once and reused across retries until closeProgress drops it; cancelling
            // leads to onConnectionError(true), which exits without an alert.
            _progress = ProgressController(_mainWindow).apply {
                setOnCancel(EventHandler { onConnectionError(true) })
            }
        }
        // Stays disabled until onConnected(info) re-enables it, so the view cannot be used while
        // the link is down.
        _mainView!!.view.isDisable = true

        if (isStarted) {
            _progress!!.titleProperty().set(RSRC.translate("Connexion perdue"))
            _progress!!.messageProperty().set(RSRC.translate("Reconnexion au service en cours…"))
            _progress!!.cancelLabelProperty().set(RSRC.translate("Quitter"))
        } else {
            _progress!!.titleProperty().set(RSRC.translate("Démarrage de l\u02bcapplication"))
            _progress!!.messageProperty().set(RSRC.translate("Connexion au service…"))
            _progress!!.cancelLabelProperty().set(ButtonType.CANCEL.text)
        }
        _progress!!.open()
    }

    // Asks the service for product details. The reply comes through the server callback, so the UI
    // work is posted to the JavaFX thread.
    private fun onConnected() {
        // Send setup command
        server!!.send(Command.SETUP, 0) { status, body ->
            if (status == ResponseStatus.OK) {
                // Fields are read in a fixed order: product string, version string and int,
                // license, trial flag, then a nullable build. This order must match what the
                // service writes.
                val setup = body?.let {
                    ProductInfo(
                        product = it.readString(),
                        version = Version(it.readString(), it.readInt()),
                        license = it.toLicense(),
                        trial = it.readBoolean(),
                        build = it.readNullableString()
                    )
                } ?: throw IOException("invalid response")
                Platform.runLater { onConnected(setup) }
            } else {
                // Any status other than OK ends the application through handleError.
                handleError(status)
            }
        }
    }

    private fun onConnectionError(cancelled: Boolean) {
        server!!.stop()
        closeProgress()
        // A cancelled dialog skips the alert; in both cases the server is already stopped, and the
        // app exits at the end.
        if (!cancelled) {
            val notice = Alerts.create(
                Alert.AlertType.ERROR,
                RSRC.translate("Démarrage de l\u02bcapplication impossible"),
                RSRC.translate("Verify that the service is running and no security software is interfering."),
                ButtonType(RSRC.translate("Quitter"), ButtonBar.ButtonData.OK_DONE)
            ).apply {
                // After a license has been received, the alert gets the lost-connection title and
                // is modal to the main window; before that, it stands alone.
                if (isStarted) {
                    title = RSRC.translate("Échec de connexion au service.")
                    initOwner(_mainWindow)
                    initModality(Modality.WINDOW_MODAL)
                }
            }
            notice.showAndWait()
        }
        Platform.exit()
    }

    internal fun showView(ctrl: ViewController<*>) {
        _ctrl = ctrl
        _mainView!!.setContent(_ctrl!!.getView())
    }

    fun showUpSell(email: String?) {
        var url = RSRC.translate("https://parents.garvivel.com/")
        if (email != null && email.isNotEmpty()) {
            try {
                // Example: an email of "a b@c" is appended as ?email=a+b%40c, because URLEncoder
                // turns a space into + and @ into %40. If encoding fails, the bare URL is kept.
                url += "?email=${URLEncoder.encode(email, "UTF-8")}"
            } catch (uee: UnsupportedEncodingException) {
                LOG.warn("failed to encode URL")
            }
        }
        // Off the JavaFX thread: on Linux, Desktop takes the AWT lock and waits for the GDK lock,
        // which that thread holds.
        Thread { Desktop.getDesktop().browse(URI.create(url)) }.start()
        // The same email is passed on to the login view while the browser opens.
        showLogin(email)
    }

    fun showSetup(isNew: Boolean, users: List<UserSummary>?) {
        // Cancelling the wizard returns to login; finishing it opens the home page with the build
        // string the wizard reports.
        showView(
            SetupWizard(
                dashboard = server!!,
                isNew = isNew,
                users = users,
                callback = { build: String?, cancelled: Boolean -> if (cancelled) showLogin() else showHome(build) }
            )
        )
    }

    // Opens the admin window before closing the main one, because JavaFX by default exits when its
    // last window closes. _mainWindow then points at the admin window, so later toFront calls,
    // alert ownership and activation use it.
    private fun showHome(build: String?, isTrial: Boolean = false) {
        showAdminHome(build, isTrial)
        _mainWindow.close()
        _mainWindow = _adminWindow
    }

    fun showAdminHome(@Suppress("UNUSED_PARAMETER") build: String?, isTrial: Boolean) {
        var url = RSRC.translate("https://parents.garvivel.com/")
        val tutorialUrl = RSRC.translate("https://www.garvivel.com/fr/tutoriel-parent/")
        // The tutorial address is used only for trials and only when its translation is not blank.
        // The bundle maps it to a single space, so the parents URL stays in use.
        if (isTrial && tutorialUrl.isNotBlank()) {
            url = tutorialUrl
        }
        if (license != null) {
            license!!.email.let {
                if (it != null && it.isNotEmpty()) {
                    try {
                        url += "?email=${URLEncoder.encode(it, "UTF-8")}"
                    } catch (uee: UnsupportedEncodingException) {
                        LOG.warn("failed to encode URL")
                    }
                }
            }
        }

        // Setup a timer to notify the service regularly
        if (_syncTimer == null) {
            // Fires once a minute and sends a RESYNC notification with no body; Int.MAX_VALUE is
            // used as the repeat count.
            _syncTimer = Timeline(KeyFrame(Duration.minutes(1.0), { server!!.notify(Notification.RESYNC, null) })).apply {
                cycleCount = Int.MAX_VALUE
            }
        }

        // The scene is built only on the first call, sized to the window's starting 1024 by 768.
        if (_adminWindow.scene == null) {
            _adminWindow.scene = Scene(_adminCtrl.getView() , _adminWindow.width, _adminWindow.height)
            _adminWindow.centerOnScreen()
        }
        _adminCtrl.goTo(url)
        _adminWindow.showingProperty().addListener { _, oldValue: Boolean, newValue: Boolean ->
            when {
                // On show, the timer restarts from zero; on hide, it stops. As a result, RESYNC is
                // sent only while the admin window is visible.
                newValue && !oldValue -> {
                    // If the admin view becomes visible, start the timer
                    _syncTimer!!.jumpTo(Duration(0.0))
                    _syncTimer!!.play()
                }
                !newValue -> if (oldValue) {
                    _syncTimer!!.stop()
                }
            }
        }

        // Showing the window fires the listener above and so starts the timer; a window that is
        // already visible is only raised.
        if (!_adminWindow.isShowing) {
            _adminWindow.show()
        } else {
            _adminWindow.toFront()
        }
    }

    // Branch order matters. An UNDEFINED license goes to login. A trial then goes home, even if it
    // is expired. An expired license goes to the upsell page, and any other license opens the
    // setup wizard with isNew false and no user list.
    private fun onConnected(info: ProductInfo) {
        closeProgress()
        license = info.license
        _srvVersion = info.version
        productIdentifier = info.product
        if (info.license.type == LicenseType.UNDEFINED) {
            showLogin()
        } else if (info.trial) {
            showHome(info.build)
        } else if (info.license.isExpired) {
            showUpSell(info.license.email)
        } else {
            showSetup(false, null)
        }
        _mainView!!.view.isDisable = false
        // After showHome, _mainWindow is the already-showing admin window, so this raises it
        // instead of reopening the closed main stage.
        if (_mainWindow.isShowing) {
            _mainWindow.toFront()
        } else {
            _mainWindow.centerOnScreen()
            _mainWindow.show()
        }
    }

    // Does nothing when no dialog is open, so every exit path can call it.
    private fun closeProgress() {
        if (_progress != null) {
            _progress!!.close()
            _progress = null
        }
    }

    // Swaps the main view for an embedded web page whose title drives the window title. On resume,
    // the title is unbound first, because JavaFX refuses direct sets on a bound property. Then the
    // previous view is restored and the parameters go to delegate.
    private fun browse(url: String, delegate: (WebViewController.WebViewParameters)->Unit) {
        // Captured before showView replaces _ctrl with the web view.
        val backController = _ctrl
        val ctrl = WebViewController(resume@ { params: WebViewController.WebViewParameters ->
            // Stop following the browser's title
            _mainWindow.titleProperty().unbind()

            // Show the previous view back
            showView(backController!!)
            delegate(params)
        }, url, true)
        _mainWindow.titleProperty().bind(ctrl.titleProperty())
        showView(ctrl)
    }

    // Builds the main window, at least 800 by 600 with the scene sized to that minimum. The first
    // raw launch argument must be the service port as an integer; an empty list or a non-numeric
    // value throws here.
    override fun start(primaryStage: Stage) {
        // Prepare the UI
        val aboutItem = MenuItem(RSRC.translate("À propos")).apply { onAction = EventHandler { about() } }
        _mainView = MainView(MenuBar(Menu(RSRC.translate("Garvivel Digital Coach"), null, aboutItem)))
        _mainWindow = PlatformBridge.INSTANCE.init(primaryStage).apply {
            minWidth = 800.0
            minHeight = 600.0
            scene = Scene(_mainView!!.view, minWidth, minHeight)
        }

        // Connect the service
        server = DashboardServer(parameters.raw.first().toInt())
        server!!.setNotificationHandler(::handleNotification)
        server!!.stateProperty.addListener { _, _, newValue -> onStateChange(newValue) }
        server!!.retryCountProperty.addListener { _, _, newValue -> onRetryCountChange(newValue) }
        // Started only after all three handlers are attached, so no early state or retry change is
        // missed.
        server!!.start()
    }

    @FXML
    private fun about() {
        // Built once, so it keeps the server version known at that moment, which is null if no
        // SETUP reply has arrived yet.
        if (_about == null) {
            _about = AboutController(_mainWindow, _srvVersion)
        }
        _about!!.show()
    }

    // JavaFX calls this on exit, including after the Platform.exit calls in the error paths.
    override fun stop() {
        server!!.stop()
    }

    private fun onStateChange(state: DashboardServer.State) {
        LOG.info("Connection state: {}", state)
        // Only CONNECTED triggers work; every other state is only logged.
        when(state) {
            DashboardServer.State.CONNECTED -> onConnected()
            DashboardServer.State.CONNECTING -> { }
            else -> {}
        }
    }

    private fun onRetryCountChange(retryCount: Number) {
        // Example: the first retry (count 1) opens the progress dialog, counts 2 to 29 change
        // nothing here, and the thirtieth retry ends the app with an error alert.
        if (retryCount.toInt() == 1) {
            onConnecting()
        } else if (retryCount.toInt() == 30) {
            onConnectionError(false)
        }
    }

    // Notification management
    private fun handleNotification(notification: Notification, body: MsgpackReader?) {
        // UI work is posted with Platform.runLater; notification kinds other than these two are
        // ignored.
        when (notification) {
            Notification.LICENSE_STATUS -> {
                try {
                    // A missing or unreadable license body is logged and the notification dropped,
                    // leaving the stored license unchanged.
                    val license = body?.toLicense() ?: throw IOException("Invalid body")
                    Platform.runLater { handleLicenseChange(license) }
                } catch (ioe: IOException) {
                    LOG.warn("Invalid license notification", ioe)
                }
            }
            Notification.CONSOLE_REOPEN -> {
                Platform.runLater {
                    // Checks isInitialized first, so a reopen request never creates the admin
                    // window just to test whether it is showing.
                    if (_adminWindowLazy.isInitialized() && _adminWindow.isShowing) {
                        PlatformBridge.INSTANCE.activate(_adminWindow)
                    } else {
                        PlatformBridge.INSTANCE.activate(_mainWindow)
                    }
                }
            }
            else -> {}
        }
    }

    private fun handleLicenseChange(license: License) {
        this.license = license
        // Only a license that becomes UNDEFINED changes the view; other types just replace the
        // stored license.
        if (license.type == LicenseType.UNDEFINED) {
            showLogin()
        }
    }

    // Error handling
    private fun handleError(status: ResponseStatus) {
        // The status is not examined, so every non-OK SETUP reply exits the application.
        Platform.exit()
    }

    internal fun showLogin(email: String? = null) {
        // Hands browse to the login view, so its links open inside the main window and then return
        // to the view current at that moment.
        showView(LoginController(this, email, ::browse))
    }

}
