/*
 * Drives a real Dashboard against a TestService on a local port and checks what it sends and
 * shows. Each test starts both through start, which waits for the fixed opening pair of requests.
 * The test then feeds a chosen licence into the SETUP 0 answer and watches the windows through Fx.
 * Requests are read in arrival order, so each expected request must be asserted in the order the
 * Dashboard sends it.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.dashboard.net.DashboardServer
import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.license.addSystemUser
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.msgpack.ResponseStatus.NOT_SUPPORTED
import com.garvivel.desktop.msgpack.ResponseStatus.OK
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import javafx.scene.control.TextField
import javafx.scene.web.WebView
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/**
 * The program's start: session, SETUP 0 and the route the licence takes, notifications, requests
 * from the service and reconnection, against a service served in the test.
 */
class DashboardTest {
    private val user = System.getProperty("user.name")
    private var sessionUser: String? = null
    private lateinit var service: TestService
    private lateinit var dashboard: Dashboard
    private lateinit var stage: Stage

    /**
     * Touching Fx first starts the toolkit. sessionUser can be checked right after SESSION 0 is
     * read, because the service runs answer before it records the request.
     */
    private fun start(setup0: (MsgpackWriter) -> Unit) {
        Fx
        service = TestService { type, subtype, reader -> answer(type, subtype, reader, setup0) }
        startDashboard(service.port).let { (d, s) -> dashboard = d; stage = s }
        assertEquals("SESSION 0", service.next())
        assertEquals(user, sessionUser)
        assertEquals("SETUP 0", service.next())
    }

    private fun answer(type: Command, subtype: Int, reader: MsgpackReader?, setup0: (MsgpackWriter) -> Unit): Pair<ResponseStatus, ((MsgpackWriter) -> Unit)?> =
        when {
            // SESSION must carry a string, and that string must equal this JVM's user.name
            // property.
            type == Command.SESSION -> OK.also { sessionUser = reader!!.readString() } to null
            type != Command.SETUP -> NOT_SUPPORTED to null
            subtype == 0 -> OK to setup0
            // An empty list: the item writer is never called, so it only has to return the writer.
            subtype == 2 -> OK to { w -> w.writeList(emptyList<String>()) { x, _ -> x } }
            // A string, then a one-item list holding the current user as a SystemUser.
            subtype == 4 -> OK to { w -> w.writeString("family-pc").writeList(listOf(SystemUser(user, "Me"))) { x, u -> x.addSystemUser(u) } }
            subtype == 8 -> OK to { w -> w.writeBytes(null) }
            else -> NOT_SUPPORTED to null
        }

    @AfterEach
    fun closeWindows() {
        Fx.closeAll()
    }

    private fun loginShown() = Fx.until("the login view") { stage.isShowing && Fx.find<TextField>("emailField") != null }

    @Test
    fun `an undefined licence leads to the login view`() {
        start(TestService.setup { it.license(LicenseType.UNDEFINED, null, false) })
        loginShown()
    }

    @Test
    fun `a trial goes home even when its licence is expired`() {
        start(TestService.setup(trial = true) { it.license(LicenseType.TRIAL, "p@home.example", true) })
        // The trial goes to the web view while the start stage is hidden, not to the login view.
        Fx.until("the admin window") { Fx.find<WebView>("webView") != null && !stage.isShowing }
    }

    @Test
    fun `a valid licence goes to the setup wizard, which asks for profiles and host users`() {
        start(TestService.setup { it.license(LicenseType.TRIAL, "p@home.example", false) })
        // A valid licence must be followed by exactly these three SETUP requests, in this order.
        assertEquals("SETUP 2", service.next())
        assertEquals("SETUP 4", service.next())
        assertEquals("SETUP 8", service.next())
        Fx.until("the new profile page") { Fx.find<javafx.scene.control.Button>("boyButton") != null }
    }

    @Test
    fun `a licence notification that turns undefined brings the login view back`() {
        start(TestService.setup { it.license(LicenseType.TRIAL, "p@home.example", false) })
        Fx.until("the new profile page") { Fx.find<javafx.scene.control.Button>("boyButton") != null }
        // The newest session is the Dashboard's live connection. The notification's body uses the
        // same licence layout as SETUP 0.
        service.sessions.last().notify(Notification.LICENSE_STATUS) { it.license(LicenseType.UNDEFINED, null, false) }
        loginShown()
        assertEquals(LicenseType.UNDEFINED, dashboard.license!!.type)
    }

    @Test
    fun `a request from the service is answered NOT_SUPPORTED`() {
        start(TestService.setup { it.license(LicenseType.UNDEFINED, null, false) })
        val status = CompletableFuture<ResponseStatus>()
        // The service sends a request of its own, and the response callback completes the future
        // with whatever status the Dashboard answered.
        service.sessions.last().send(Command.SETUP, 3, null, { s, _ -> status.complete(s) })
        assertEquals(NOT_SUPPORTED, status.get(10, SECONDS))
    }

    @Test
    fun `after the service closes the connection the Dashboard reconnects and routes again, and after stop it does not`() {
        start(TestService.setup { it.license(LicenseType.UNDEFINED, null, false) })
        loginShown()
        // Closing from the service side must make the Dashboard open a second connection and send
        // the opening requests again.
        service.sessions.last().connection.close()
        assertEquals("SESSION 0", service.next())
        assertEquals("SETUP 0", service.next())
        assertEquals(2, service.sessions.size)
        loginShown()
        assertFalse(Fx.call { stage.scene.root.isDisable })

        // After stop, no request may arrive within two seconds, and the server must report CLOSED,
        // read on the FX thread.
        Fx.call { dashboard.stop() }
        assertNull(service.requests.poll(2, SECONDS))
        assertEquals(DashboardServer.State.CLOSED, Fx.call { dashboard.server!!.state })
    }
}
