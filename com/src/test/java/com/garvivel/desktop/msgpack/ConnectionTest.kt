/*
 * Exercises Connection over loopback sockets and the chunked channels over in-memory bytes. Two
 * Peer endpoints, each with its own Connection reading on a daemon thread, exchange requests,
 * multi-part answers and notifications. Another test checks that sends made after the far side
 * closed return rather than block. The chunk tests write through ChunkedOutputChannel and read
 * back one byte at a time, covering buffering, the end marker, the size limit and a cut stream.
 */
package com.garvivel.desktop.msgpack

import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class ConnectionTest {

    /**
     * Records notifications in a queue and passes each request to onRequest, which ignores it by
     * default.
     */
    private class Peer(val onRequest: (Command, Int, MsgpackReader?, Request<ResponseStatus>?) -> Unit = { _, _, _, _ -> }) : NotifyingService() {
        val notifications = LinkedBlockingQueue<Notification>()
        override fun handleNotification(notification: Notification, reader: MsgpackReader?) {
            notifications.add(notification)
        }

        override fun handleMessage(type: Command, subtype: Int, reader: MsgpackReader?, request: Request<ResponseStatus>?) =
            onRequest(type, subtype, reader, request)
    }

    /** Joins two peers over a real loopback socket, each with its own Connection. */
    private fun connect(server: Peer, client: Peer, test: () -> Unit) {
        // Port 0 lets the system pick a free port, and the listener is closed once the test ends.
        ServerSocketChannel.open().bind(InetSocketAddress("127.0.0.1", 0)).use { listener ->
            val near = SocketChannel.open(listener.localAddress)
            // The accepted socket serves the server peer, and the connecting socket serves the
            // client peer.
            val far = listener.accept()
            val connections = listOf(Connection(far).apply { setEndpoint(server) }, Connection(near).apply { setEndpoint(client) })
            // start blocks reading until its connection ends, so each runs on a daemon thread that
            // cannot keep the JVM alive.
            connections.forEach { c -> thread(isDaemon = true) { c.start(null) } }
            try {
                test()
            } finally {
                // Closing in finally ends both reading threads even when the test fails.
                connections.forEach { it.close() }
            }
        }
    }

    @Test
    fun `a request goes out in chunks and its answer comes back under the request id`() {
        val server = Peer { type, subtype, reader, request ->
            val text = reader!!.readString()
            // The answer encodes the command, the subtype and the received length, so
            // "SETUP/5/5000" proves the whole request arrived.
            request!!.respond(ResponseStatus.OK, { it.writeString("$type/$subtype/${text.length}") })
        }
        val client = Peer()
        connect(server, client) {
            val answer = CompletableFuture<String>()
            // The handler returning true marks the request as answered.
            client.send(Command.SETUP, 5, { it.writeString("x".repeat(5000)) }, { status, reader ->
                answer.complete("$status ${reader!!.readString()}")
                true
            })
            assertEquals("OK SETUP/5/5000", answer.get(5, SECONDS))

            // A notification expects no answer and reaches the other side's handler.
            server.notify(Notification.CONSOLE_REOPEN, null)
            assertEquals(Notification.CONSOLE_REOPEN, client.notifications.poll(5, SECONDS))
        }
    }

    @Test
    fun `a handler that asks for more data under OK gets the next answer too`() {
        val server = Peer { _, _, _, request ->
            request!!.respond(ResponseStatus.OK, { it.writeString("part 1") })
            // Two responses under OK to one request.
            request.respond(ResponseStatus.OK, { it.writeString("part 2") })
        }
        val client = Peer()
        connect(server, client) {
            val parts = LinkedBlockingQueue<String>()
            // The handler returns false after the first part to keep the request open, and true
            // after the second to end it.
            client.send(Command.SETUP, 2, null, { _, reader -> parts.add(reader!!.readString()); parts.size == 2 })
            assertEquals("part 1", parts.poll(5, SECONDS))
            assertEquals("part 2", parts.poll(5, SECONDS))
        }
    }

    @Test
    fun `once the other side has closed, sends are dropped instead of waiting for the ended writer`() {
        ServerSocketChannel.open().bind(InetSocketAddress("127.0.0.1", 0)).use { listener ->
            val connection = Connection(SocketChannel.open(listener.localAddress))
            val client = Peer()
            connection.setEndpoint(client)
            listener.accept().close()
            connection.start(null)                                      // returns once the stream has ended
            // All 100 notifications sent after the end must finish within 5 seconds. If sends
            // waited on the ended writer, get would time out.
            CompletableFuture.runAsync { repeat(100) { client.notify(Notification.RESYNC, null) } }.get(5, SECONDS)
        }
    }

    /** Hands out its bytes one at a time, so every header arrives over several reads. */
    private class Trickle(bytes: ByteArray) : ReadableByteChannel {
        private val input = Channels.newChannel(ByteArrayInputStream(bytes))
        /**
         * Moves at most one byte per call, so the chunk reader must assemble each 4-byte header
         * across several reads.
         */
        override fun read(dst: ByteBuffer): Int {
            // A full buffer reads nothing rather than consume a byte it cannot store.
            if (!dst.hasRemaining()) return 0
            val one = ByteBuffer.allocate(1)
            val n = input.read(one)
            // At the end of input, -1 is passed back unchanged.
            if (n > 0) dst.put(one.flip())
            return n
        }
        override fun isOpen() = true
        override fun close() {}
    }

    private fun chunked(vararg writes: Int): ByteArray {
        val out = ByteArrayChannel()
        // Write number i is filled with byte value i. use closes the channel, which writes the end
        // header.
        ChunkedOutputChannel(out).use { c -> writes.forEachIndexed { i, n -> c.write(ByteBuffer.wrap(ByteArray(n) { i.toByte() })) } }
        return out.toByteArray()
    }

    /**
     * Sums bytes until read returns -1, and a read of 0 just loops.
     */
    private fun readAll(channel: ReadableByteChannel): Int {
        val buffer = ByteBuffer.allocate(256)
        var total = 0
        while (true) {
            buffer.clear()
            val n = channel.read(buffer)
            if (n < 0) return total
            total += n
        }
    }

    @Test
    fun `chunked channels - small writes are buffered, a clean end, the size limit and a cut stream`() {
        // 10 bytes stay buffered, then 100 more go out with them in one 110-byte chunk; the end is a zero header.
        val bytes = chunked(10, 100, 3)
        // Three 4-byte headers (110, 3 and the zero end) plus 113 payload bytes make 125.
        assertEquals(4 + 110 + 4 + 3 + 4, bytes.size)
        // The first header is a big-endian int, ByteBuffer's default order.
        assertEquals(110, ByteBuffer.wrap(bytes).int)
        // 10 + 100 + 3 gives the 113 payload bytes.
        assertEquals(113, readAll(ChunkedInputChannel(Trickle(bytes))))

        // A limit of 100 refuses the 110-byte chunk with an IOException.
        assertThrows(IOException::class.java) { readAll(ChunkedInputChannel(Trickle(bytes), 100)) }
        // Fifty bytes end inside the first chunk's payload.
        assertThrows(EOFException::class.java) { readAll(ChunkedInputChannel(Trickle(bytes.copyOf(50)))) }
        // Two bytes end inside the first header itself.
        assertThrows(EOFException::class.java) { readAll(ChunkedInputChannel(Trickle(bytes.copyOf(2)))) }
    }
}
