/*
 * Gives the Dashboard tests their harness. Fx runs work on the JavaFX thread and finds, fires and
 * closes controls there. TestService listens on a free local port and plays the other side of the
 * msgpack protocol. Each accepted connection gets a Peer that answers through the shared answer
 * function, records requests as text in arrival order and queues notifications, and tests read
 * these queues with timeouts.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.Connection
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.NotifyingService
import com.garvivel.desktop.msgpack.Request
import com.garvivel.desktop.msgpack.ResponseStatus
import com.sun.javafx.application.ParametersImpl
import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import javafx.application.Platform
import javafx.scene.Node
import javafx.stage.Stage
import javafx.stage.Window
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.fail

/** The JavaFX toolkit, started once for the test JVM. */
object Fx {
    /**
     * Platform.startup throws IllegalStateException when the toolkit is already running, and that
     * is ignored. Implicit exit is turned off so that closing the last window in closeAll does not
     * end the FX thread for later tests.
     */
    init {
        try {
            Platform.startup {}
        } catch (e: IllegalStateException) {
            // already started
        }
        Platform.setImplicitExit(false)
    }

    /**
     * Runs block on the FX thread and waits up to 20 seconds, rethrowing the block's own exception
     * so that an assertion failure inside surfaces as it is. Called from the FX thread, it would
     * wait on itself until the timeout.
     */
    fun <T> call(block: () -> T): T {
        val result = CompletableFuture<T>()
        Platform.runLater {
            try {
                result.complete(block())
            } catch (t: Throwable) {
                result.completeExceptionally(t)
            }
        }
        return try {
            result.get(20, SECONDS)
        } catch (e: java.util.concurrent.ExecutionException) {
            throw e.cause!!
        }
    }

    /**
     * Checks the condition on the FX thread ten times a second; with the default 20 seconds, that
     * is 200 tries before the test fails with the given description.
     */
    fun until(what: String, seconds: Int = 20, condition: () -> Boolean) {
        repeat(seconds * 10) {
            if (call(condition)) return
            Thread.sleep(100)
        }
        fail<Unit>("timed out waiting for $what")
    }

    /** The first showing window holding a node with that fx:id. */
    fun <T : Node> find(fxid: String): T? =
        Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { it.scene?.lookup("#$fxid") }?.let {
            // The cast is unchecked, so a node of another type fails only where the caller uses
            // it.
            @Suppress("UNCHECKED_CAST")
            it as T
        }

    /** Fires the first showing button or link with that text. */
    fun fire(text: String) = call {
        // Searches the showing windows depth first; first throws if no button or link has exactly
        // that text, and call rethrows it.
        Window.getWindows().filter { it.isShowing }.flatMap { nodes(it.scene.root) }
            .filterIsInstance<javafx.scene.control.ButtonBase>().first { it.text == text }.fire()
    }

    fun nodes(node: Node): List<Node> =
        listOf(node) + ((node as? javafx.scene.Parent)?.childrenUnmodifiable?.flatMap { nodes(it) } ?: emptyList())

    /** The dialog pane of the first showing alert. */
    fun alert(): javafx.scene.control.DialogPane? =
        Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { it.scene?.root as? javafx.scene.control.DialogPane }

    /** Waits for an alert, checks its header and closes it with its first button. */
    fun closeAlert(header: String?) {
        until("the alert '$header'") { alert() != null }
        call {
            val pane = alert()!!
            org.junit.jupiter.api.Assertions.assertEquals(header, pane.headerText)
            (pane.lookupButton(pane.buttonTypes.first()) as javafx.scene.control.Button).fire()
        }
    }

    /**
     * Copies the window list first, since closing a stage removes it from that list; windows that
     * are not stages stay open.
     */
    fun closeAll() = call { Window.getWindows().toList().forEach { (it as? Stage)?.close() } }
}

/**
 * Writes a licence as type, email and expired flag, then a fixed long 0 and false. The SETUP 0,
 * sign-in and LICENSE_STATUS bodies in these tests all use it.
 */
fun MsgpackWriter.license(type: LicenseType, email: String?, expired: Boolean): MsgpackWriter =
    writeEnum(type).writeString(email).writeBoolean(expired).writeLong(0L).writeBoolean(false)

/**
 * The back service's end of the protocol for the tests, on the project's own msgpack classes: it
 * records each request as "COMMAND subtype" and answers it through [answer].
 */
class TestService(
    var answer: (Command, Int, MsgpackReader?) -> Pair<ResponseStatus, ((MsgpackWriter) -> Unit)?>
) : AutoCloseable {
    val requests = LinkedBlockingQueue<String>()
    val notifications = LinkedBlockingQueue<Notification>()
    val sessions = CopyOnWriteArrayList<Peer>()
    // Port 0 lets the system pick a free port, which the next line reads back.
    private val listener = ServerSocketChannel.open().bind(InetSocketAddress("127.0.0.1", 0))
    val port = (listener.localAddress as InetSocketAddress).port

    inner class Peer(val connection: Connection) : NotifyingService() {
        override fun handleNotification(notification: Notification, reader: MsgpackReader?) {
            notifications.add(notification)
        }

        override fun handleMessage(type: Command, subtype: Int, reader: MsgpackReader?, request: Request<ResponseStatus>?) {
            // The answer is computed before the request is recorded. State the answer sets is
            // therefore visible once the record is read, and an answer that throws leaves no
            // record and sends no response.
            val (status, body) = answer(type, subtype, reader)
            requests.add("$type $subtype")
            request!!.respond(status, body)
        }
    }

    init {
        thread(isDaemon = true) {
            while (listener.isOpen) {
                // accept throws once close has closed the listener, which ends the loop.
                val channel = try { listener.accept() } catch (e: Exception) { break }
                val connection = Connection(channel)
                val peer = Peer(connection)
                // The peer is set as the endpoint and added to sessions before the connection
                // starts on its own daemon thread, so sessions.last() is always the newest peer.
                connection.setEndpoint(peer)
                sessions.add(peer)
                thread(isDaemon = true) { connection.start(null) }
            }
        }
    }

    /** The next request, skipping none. */
    fun next(): String? = requests.poll(20, SECONDS)

    // Discards requests until the named one arrives; each wait lasts up to 20 seconds, and a gap
    // that long fails the test.
    fun skipTo(request: String) {
        while (true) {
            val r = requests.poll(20, SECONDS) ?: fail("no $request")
            if (r == request) return
        }
    }

    fun noMore(): String? = requests.poll(300, MILLISECONDS)

    override fun close() {
        listener.close()
        sessions.forEach { it.connection.close() }
    }

    // setup writes the product, the version and an int, then lets the licence writer continue the
    // chain before the trial flag and build string; this works because the licence writer returns
    // the writer.
    companion object {
        /** SETUP 0's answer: product, version, licence, trial flag and build. */
        fun setup(trial: Boolean = false, license: (MsgpackWriter) -> MsgpackWriter): (MsgpackWriter) -> Unit = {
            license(it.writeString("dashboard").writeString("3.1").writeInt(42)).writeBoolean(trial).writeString("b-17")
        }
    }
}

/** Starts a Dashboard as Application.launch would, with the service's port as its argument. */
fun startDashboard(port: Int): Pair<Dashboard, Stage> = Fx.call {
    val dashboard = Dashboard()
    // Registers the port as the application's raw parameter, as Application.launch would, before
    // start runs on the FX thread.
    ParametersImpl.registerParameters(dashboard, ParametersImpl(listOf(port.toString())))
    val stage = Stage()
    dashboard.start(stage)
    dashboard to stage
}
