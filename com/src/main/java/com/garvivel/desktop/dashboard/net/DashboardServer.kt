package com.garvivel.desktop.dashboard.net

import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.Connection
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.NotifyingService
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.Request
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.bridge.PlatformBridge
import com.garvivel.desktop.dashboard.LOG
import java.io.IOException
import java.nio.channels.SocketChannel
import javafx.application.Platform
import javafx.beans.property.IntegerProperty
import javafx.beans.property.ReadOnlyIntegerProperty
import javafx.beans.property.ReadOnlyObjectProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.concurrent.Service
import javafx.concurrent.Task
import javafx.concurrent.WorkerStateEvent

/**
 * The Dashboard Server is in charge of the long run connection with the Back Service.
 * It needs to be started in order to connect and establish a dialog with the remote service
 * and must be stopped before quitting to properly close the connection.
 */
class DashboardServer(port: Int) {

    /**
     * Current possible states: [[State.READY]] means the object is ready to be started.
     * [[State.CONNECTING]] is used while waiting for the connection to be established.
     * [[State.CONNECTED]] is set once the Dashboard is connected to the Back
     */
    enum class State {
        READY, CONNECTING, CONNECTED, CLOSED
    }

    /**
     * JavaFX State Property
     */
    private val _stateProperty: SimpleObjectProperty<State> by lazy {
        // Starts as READY, the only state from which start is accepted.
        SimpleObjectProperty(State.READY)
    }

    /**
     * SocketChannel Service
     */
    private val _cntService = object : Service<SocketChannel>() {

        /**
         * Lazy creation of the port property.
         */
        val portProperty: IntegerProperty by lazy(
        ) {
            SimpleIntegerProperty()
        }

        /**
         * Returns the current port.
         *
         * @return the current port
         */
        val port: Int
            get() = portProperty.get()

        override fun createTask(): Task<SocketChannel> {
            // The port is read each time a task is created, so every restart uses the current
            // value.
            return ConnectionTask(port)
        }
    }

    /**
     * Lazy creation of the retry count property.
     */
    private val _retryCountProperty: SimpleIntegerProperty by lazy {
        SimpleIntegerProperty()
    }


    /**
     * Usual connection object to talk with the remote Service.
     */
    private var _cnt: Connection? = null

    /**
     * Msgpack Message dispatcher
     */
    private var _dispatcher: NotifyingService? = null

    /**
     * Notification handler
     */
    private var _nhandler: ((Notification, MsgpackReader?) -> Unit)? = null

    /**
     * The state property
     */
    val stateProperty: ReadOnlyObjectProperty<State>
        get() = _stateProperty

    /**
     * @return the Current State
     */
    // Protect the private setter
    var state: State
        get() = _stateProperty.get()
        private set(state) {
            _stateProperty.set(state)
        }

    /**
     * The connections retries count.
     */
    val retryCountProperty: ReadOnlyIntegerProperty
        get() = _retryCountProperty

    init {
        // The retry count follows workDone, which ConnectionTask advances by one for each waited
        // retry.
        _retryCountProperty.bind(_cntService.workDoneProperty())
        _cntService.portProperty.set(port)
        _cntService.setOnSucceeded { event -> onConnected(event) }
    }

    /**
     * Once the connection is established, the client sends a [Command.SESSION] message
     * with the current user.
     */
    private fun openSession() {
        // Send the current user to the Service
        val currentUser = PlatformBridge.INSTANCE.getCurrentUser()
        // The state reaches CONNECTED only on an OK reply, and it is set on the FX application
        // thread. Any other status shuts the whole application down.
        _dispatcher!!.send(Command.SESSION, 0, { writer -> writer.writeString(currentUser) }, { status, reader ->
            when (status) {
                ResponseStatus.OK -> Platform.runLater {
                    this@DashboardServer.state = State.CONNECTED
                }
                else -> {
                    LOG.info("Create Session: {}", status)
                    Platform.exit()
                }
            }
            true
        })
    }

    /**
     * Set the notification handler to the specified one.
     *
     * @param nh The notification handler
     */
    fun setNotificationHandler(nh: (Notification, MsgpackReader?) -> Unit) {
        _nhandler = nh
    }

    /**
     * Called once the connection service succeeded: sets up the connection and its dispatcher.
     */
    private fun onConnected(evt: WorkerStateEvent) {
        // First we should be in a correct state
        if (state != State.CONNECTING) {
            return
        }

        // Fetch the channel as Result
        val ch = _cntService.value ?: return

        // Then spawn our new connection object.
        _cnt = Connection(ch)
        _dispatcher = object : NotifyingService() {
            override fun handleNotification(n: Notification, reader: MsgpackReader?) {
                // Notifications that arrive before setNotificationHandler is called are dropped.
                if (_nhandler != null) {
                    _nhandler!!(n, reader)
                }
            }

            override fun handleMessage(type: Command, i: Int, reader: MsgpackReader?, r: Request<ResponseStatus>?) {
                if (r != null) {
                    // Requests from the peer are never served here. Each one is answered
                    // NOT_SUPPORTED.
                    r.respond(ResponseStatus.NOT_SUPPORTED, null)
                }
            }
        }
        _cnt!!.setEndpoint(_dispatcher)

        openSession() // Open the session
        // Connection.start runs on a separate thread, and reconnect is handed back to the FX
        // thread, where state changes happen.
        Thread {
            try {
                _cnt!!.start(null)
            } catch (e: IOException) {
                LOG.error("connection lost", e)
            }

            // Once we arrive here the connection is gone.
            // We try to reconnect immediately.
            Platform.runLater { this@DashboardServer.reconnect() }
        }.start()
    }

    private fun reconnect() {
        // Only a live or pending connection is reestablished. restart cancels any running task and
        // starts a new ConnectionTask.
        if (state == State.CONNECTED || state == State.CONNECTING) {
            state = State.CONNECTING
            _cntService.restart()
        }
    }

    /**
     * Starts the Dashboard Server.
     */
    fun start() {
        // The state never returns to READY in this class, so start succeeds once per instance.
        if (state != State.READY) {
            throw IllegalStateException("Service MUST be ready to be started.")
        }

        // Start the Connection Service
        state = State.CONNECTING
        _cntService.start()
    }

    /**
     * This function tries to stop the currently running [Connection]
     */
    fun stop() {
        if (state == State.READY) {
            return
        }
        // CLOSED makes the reconnect that the ending connection posts do nothing.
        state = State.CLOSED

        // reset after cancel returns the service to READY, so a later start or restart can run it
        // again.
        _cntService.cancel()
        _cntService.reset()

        // Close a Connection if any
        if (_cnt != null) {
            _cnt!!.close()
        }
        _cnt = null
    }

    /**
     * This method sends a message without body.
     *
     * @param type The command
     * @param code The application code
     * @param rh   The response handler
     */
    fun send(type: Command,
             code: Int,
             rh: (ResponseStatus, MsgpackReader?) -> Unit) {
        // Until the first connection is set up, the message is not sent and rh is never called.
        if (_dispatcher != null) {
            _dispatcher!!.send(type, code, null, { status, reader ->
                rh(status, reader)
                true
            })
        }
    }

    /**
     * This method sends a message with arguments.
     *
     * @param type The command
     * @param code The application code
     * @param b    The message body
     * @param rh   The response handler
     */
    fun send(type: Command,
             code: Int,
             b: ((MsgpackWriter) -> Unit)?,
             rh: (ResponseStatus, MsgpackReader?) -> Unit) {
        if (_dispatcher != null) {
            // As with the bodiless send, nothing is sent and rh is not called without a
            // dispatcher.
            _dispatcher!!.send(type, code, b, { status, reader ->
                rh(status, reader)
                true
            })
        }
    }

    /**
     * This method sends a message with argument.
     *
     * @param type The command
     * @param code The application code
     * @param body The message body
     * @param obj  The object written by the body
     * @param rh   The response handler
     */
    fun <Obj> send(type: Command,
                   code: Int,
                   body: (MsgpackWriter, Obj) -> MsgpackWriter?,
                   obj: Obj,
                   rh: (ResponseStatus, MsgpackReader?) -> Unit) {
        if (_dispatcher != null) {
            _dispatcher!!.send(type, code, { writer -> body(writer, obj) }, { status, reader ->
                rh(status, reader)
                true
            })
        }
    }

    /**
     * This method tries to send a notification to the peer.
     * Nothing is sent while there is no dispatcher.
     *
     * @param notify The notification
     * @param b      The Message body
     */
    fun notify(notify: Notification, b: ((MsgpackWriter) -> Unit)?) {
        if (_dispatcher != null) {
            _dispatcher!!.notify(notify, b)
        }
    }
}
