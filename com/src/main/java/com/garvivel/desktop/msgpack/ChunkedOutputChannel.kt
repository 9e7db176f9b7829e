/*
 * Frames written bytes as chunks, each led by a 4-byte big-endian length, in the form
 * ChunkedInputChannel reads. Writes that still fit in a 64-byte buffer are held back. A larger
 * write emits one chunk made of the buffered bytes plus the new data. close sends any held bytes
 * as a final chunk and then a zero header, which the reader treats as end of stream.
 */
package com.garvivel.desktop.msgpack

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.WritableByteChannel

/**
 * writes data as chunks, each preceded by a 4 byte size header.
 * small writes are buffered; closing flushes the buffer and writes an empty chunk header.
 */
class ChunkedOutputChannel(private val _channel: WritableByteChannel) : WritableByteChannel {

    private val headerBuffer = ByteBuffer.allocate(4)
    private val dataBuffer = ByteBuffer.allocateDirect(64)
    private var closed:Boolean = false

    @Throws(IOException::class)
    private fun writeHeader(size:Int) {
        headerBuffer.putInt(size)
        headerBuffer.flip()
        val written = _channel.write(headerBuffer)
        assert(written == 4)
        headerBuffer.clear()
    }

    @Throws(IOException::class)
    private fun flushBuffer(){
        if (dataBuffer.position() > 0) {
            dataBuffer.flip()
            _channel.write(dataBuffer)
            assert(dataBuffer.remaining() == 0)
            dataBuffer.clear()
        }
    }

    override fun write(src: ByteBuffer): Int {
        if (closed) throw ClosedChannelException()
        val available = src.remaining()
        if (available <= 0) return 0

        // Strictly less than capacity keeps the buffer from ever filling. With 50 bytes held, a
        // 10-byte write is buffered, but a 14-byte write totals 64 and goes out as one 64-byte
        // chunk.
        if (available + dataBuffer.position() < dataBuffer.capacity()) {
            dataBuffer.put(src)
        }
        else {
            writeHeader(available + dataBuffer.position())
            flushBuffer()
            val actual = _channel.write(src)
            assert(available == actual)
            return actual
        }
        return available
    }

    override fun isOpen(): Boolean {
        return _channel.isOpen
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return

        if (dataBuffer.position() > 0) {
            writeHeader(dataBuffer.position())
            flushBuffer()
        }

        writeHeader(0)
        closed = true
    }

}
