package com.garvivel.desktop.msgpack

import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel

/**
 * chunked channel is a wrapper for a stream that uses chunk size header before data.
 * it expects a 4 byte header with the size of the data (signed), following with the data
 */
class ChunkedInputChannel @JvmOverloads constructor(private val _channel: ReadableByteChannel,
                          private val maxSize: Long = 1024L*1024L*4L) : ReadableByteChannel {

    private var chunkRemaining: Int = 0
    private var totalRead: Long = 0L
    private var endOfStream:Boolean = false

    private val headerBuffer = ByteBuffer.allocate(4)

    /**
     * Leaves the wrapped channel open. Its owner must close it.
     */
    override fun close() {}

    override fun isOpen() = _channel.isOpen

    /**
     * @throws [EOFException] if we reached end of stream but it was not clean (EOF in the middle of a chunk or of a chunk header)
     */
    override fun read(dst: ByteBuffer): Int {

        // Once the end is seen, every later call returns -1.
        if (endOfStream) return -1

        while (chunkRemaining == 0) {

            headerBuffer.clear()

            // A header can arrive over several reads. EOF before any header byte is a clean end.
            while (headerBuffer.hasRemaining()) {
                val readHeader = _channel.read(headerBuffer)
                if (readHeader < 0) {
                    if (headerBuffer.position() > 0) {
                        throw EOFException("Unexpected end of stream") // received only part of header
                    }
                    else {
                        endOfStream = true
                        return -1
                    }
                }

            }

            headerBuffer.flip()
            // The header is big-endian (ByteBuffer default) and signed.
            chunkRemaining = headerBuffer.int
            if (chunkRemaining < 0) throw IOException("invalid chunck length")
            // A zero-length chunk marks the end, as written by ChunkedOutputChannel.close.
            if (chunkRemaining == 0) {
                endOfStream = true
                return -1
            }

            // Declared sizes are summed before any data is read. The total is checked against
            // maxSize, 4 MiB by default.
            totalRead += chunkRemaining
            if (totalRead > maxSize) throw IOException("Message size exceed max size.")
        }

        val oldDestLimit = dst.limit()

        // Capping dst stops the read from swallowing the next chunk header. The original limit is
        // restored afterwards.
        if (dst.remaining() > chunkRemaining) {
            dst.limit(dst.position() + chunkRemaining)
            assert(dst.remaining() == chunkRemaining)
        }

        val read = _channel.read(dst)
        if (read <= 0) throw EOFException("End in the middle of a chunk.")
        else {
            assert(read <= chunkRemaining)
            chunkRemaining -= read
        }
        dst.limit(oldDestLimit)
        return read
    }
}
