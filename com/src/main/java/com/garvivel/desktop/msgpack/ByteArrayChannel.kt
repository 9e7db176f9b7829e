/*
 * Collects bytes written through the channel interface into the in-memory ByteArrayOutputStream it
 * extends, and always reports itself open.
 */
package com.garvivel.desktop.msgpack

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel

class ByteArrayChannel(size: Int = 1024) : ByteArrayOutputStream(size), WritableByteChannel {

    private var buffer: ByteArray? = null

    override fun isOpen(): Boolean {
        return true
    }

    override fun write(src: ByteBuffer): Int {
        return if (src.hasArray()) {
            val dataLength = src.remaining()
            write(src.array(), src.arrayOffset() + src.position(), dataLength)
            src.position(src.position() + dataLength)
            dataLength
        } else {
            // Buffers without a backing array are copied through one reused 4096-byte scratch
            // array, at most 4096 bytes per call. A 10000-byte direct buffer returns 4096 and
            // keeps 5904 remaining.
            if (buffer == null) buffer = ByteArray(4096)
            val dataLength = Math.min(4096, src.remaining())
            src.get(buffer!!, 0, dataLength)
            write(buffer!!, 0, dataLength)
            dataLength
        }
    }

}
