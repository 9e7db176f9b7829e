package com.garvivel.desktop.dashboard.net

import com.garvivel.desktop.core.coreLogger
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.i18n.GettextLookup
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.nio.channels.SocketChannel
import javafx.concurrent.Task

class ConnectionTask
/**
 * Creates a new Connection task on the specified port.
 */
(private val _port: Int) : Task<SocketChannel>() {

    init {
        this.updateTitle(GettextLookup.translate(RSRC, "Démarrage de l\u02bcApplication"))
    }

    // Returns a connected channel, or null after logging the failure. A channel that failed to
    // connect is closed before returning.
    private fun _connect(address: SocketAddress, timeout: Int): SocketChannel? {
        val ch: SocketChannel
        try {
            ch = SocketChannel.open()
        } catch (e: IOException) {
            // A failure to open a channel is not retried. It fails the whole task instead of
            // returning null.
            throw AssertionError("Socket Channel creation failed", e)
        }

        try {
            updateMessage(GettextLookup.translate(RSRC, "Connexion…"))
            ch.socket().connect(address, timeout)
            assert(ch.isConnected)
            return ch
        } catch (e: IOException) {
            coreLogger.warn("Connection failed.", e)
        }

        // The connection failed here: close the channel created.
        try {
            ch.close()
        } catch (e1: IOException) {
            coreLogger.warn("Channel closing error.", e1)
        }

        return null
    }

    /**
     * Establish a connection with the Service.
     * Retries the connection attempt until the Task is cancelled.
     *
     * The retry count is updated with the [.updateProgress] method.
     *
     * @return The SocketChannel to the Service, or null if the Task was cancelled or has interrupted.
     */
    override fun call(): SocketChannel? {

        val address = InetSocketAddress("127.0.0.1", _port)

        // First one try quite quickly
        val ch = _connect(address, 500)
        if (ch != null) {
            return ch
        }

        var i = 1
        do {
            updateMessage(GettextLookup.translate(RSRC, "En attente du service"))
            // workDone carries the retry count that retryCountProperty reads. The total of 1000000
            // only has to stay above it.
            updateProgress(i.toLong(), 1000000)

            // Wait some time, look for interruption
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                // cancel() interrupts the running task, so a cancel during the wait ends the task
                // at once with null.
                return null
            }

            val ch2 = _connect(address, 1000)
            if (ch2 != null) {
                return ch2
            }
            ++i
        } while (!this.isCancelled)
        return null
    }
}
