/*
 * Reads exact-length runs of bytes from a socket into one reused direct buffer, growing it when a
 * read needs more room. After readFully the buffer is flipped, so callers get exactly length bytes
 * starting at position 0.
 */
package com.garvivel.desktop.msgpack

import com.garvivel.desktop.core.coreLogger
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.SocketChannel

//  To reuse the same buffer when reading the request messages
//
internal class MessageReader(private val _channel: SocketChannel) {
    var buffer: ByteBuffer = ByteBuffer.allocateDirect(32 * 1024)
        private set

    fun readFully(length: Int) {

        buffer.clear()
        if (length > buffer.capacity()) {
            // Grows to at least double the old capacity: a 40960-byte read on the 32768-byte
            // buffer yields 65536 bytes.
            val capacity = Math.max(buffer.capacity() shl 1, length)
            coreLogger.info("grow buffer to {} bytes", capacity)
            val buffer2 = ByteBuffer.allocateDirect(capacity)
            buffer2.order(buffer.order())
            buffer2.put(buffer)
            // The read below starts at 0, not after the copied bytes.
            buffer2.clear()
            buffer = buffer2
        }
        buffer.limit(length)
        while (buffer.hasRemaining()) {
            if (_channel.read(buffer) < 0) {
                throw ClosedChannelException()
            }
        }
        buffer.flip()
    }

    fun remaining(): Int = buffer.remaining()
}
