/*
 * Reads at most a fixed number of bytes from an underlying channel, then reports end of stream
 * with -1. close leaves the underlying channel open.
 */
package com.garvivel.desktop.msgpack

import java.io.EOFException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel

/**
 * converts a channel to byte limited channel
 */
class LimitedInputChannel(private val _channel: ReadableByteChannel, private var remaining: Int) : ReadableByteChannel {

    override fun close() {}

    override fun isOpen() = _channel.isOpen

    override fun read(dst: ByteBuffer): Int {
        if (remaining == 0) return -1
        val oldDestLimit = dst.limit()

        // With 10 bytes left and 100 free in dst, the limit drops to position+10 for the read and
        // is restored afterwards.
        if (dst.remaining() > remaining) {
            dst.limit(dst.position() + remaining)
            assert(dst.remaining() == remaining)
        }

        val read = _channel.read(dst)
        if (read <= 0) throw EOFException("Unexpected end of stream.")
        else {
            assert(read <= remaining)
            remaining -= read
        }
        dst.limit(oldDestLimit)
        return read
    }

}
