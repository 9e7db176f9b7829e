/*
 * Adapts a WritableByteChannel to an OutputStream: each array slice is wrapped in a ByteBuffer and
 * passed to one channel write, while single-byte writes throw.
 */
package com.garvivel.desktop.msgpack

import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel

internal class ChannelOutputStream(private val channel: WritableByteChannel) : OutputStream() {

    override fun write(b: Int) {
        throw NoSuchMethodError("not supposed to be used")
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        channel.write(ByteBuffer.wrap(b, off, len))
    }
}
