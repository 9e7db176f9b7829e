/*
 * Carries framed messages over one socket channel in both directions. start runs a blocking read
 * loop on the caller's thread that parses each 12-byte header and optional body and hands the
 * frame to the attached dispatcher, while a separate writer drains a bounded queue that send
 * fills. Every frame shares a fixed magic, a request id and a header word whose low byte holds
 * flags. Attach the endpoint with setEndpoint before start, since frames that arrive with no
 * endpoint are read and then discarded.
 */
package com.garvivel.desktop.msgpack

import com.garvivel.desktop.core.coreLogger
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class Connection(private val _channel: SocketChannel) {

    /**
     * Counter shared by every request sent on this connection; incrementAndGet means the first id
     * handed out is 2, and ids start positive so that their negation can mark responses.
     */
    private val requestIds = AtomicInteger(1)

    /**
     * Bounded to 64 frames, so send blocks while the writer is behind; a frame with a null buffer
     * tells the writer to stop.
     */
    private val sendQueue: BlockingQueue<OutgoingFrame> = ArrayBlockingQueue(64)

    private var endpoint: MessageDispatcher<*, *>? = null

    /**
     * The old endpoint is detached before the new one is bound, so a replaced dispatcher no longer
     * holds this connection.
     */
    fun setEndpoint(endpoint: MessageDispatcher<*, *>?) {
        this.endpoint?.setConnection(null)
        this.endpoint = endpoint
        this.endpoint?.setConnection(this)
    }

    internal fun nextRequestId(): Int = requestIds.incrementAndGet()

    @Throws(IOException::class)
    private fun readMessage(reader: MessageReader): Boolean {
        try {
            reader.readFully(12)
        } catch (e: IOException) {
            // remaining still equals 12 only if no byte was read, meaning the peer closed between
            // frames.
            if (reader.remaining() != 12) {
                throw e
            } else {
                return false
            }
        }
        // Frame magic
        if (reader.buffer.int != 0x73707032) {
            throw IOException("Message Stream out of sync")
        }
        val requestId = reader.buffer.int
        val header = reader.buffer.int
        // The low byte of the header word carries the frame flags, and the higher bits carry type
        // and subtype for the dispatcher.
        val flags = FrameFlags(header and 0xff)
        var bodyReader: MsgpackReader? = null
        var bodyChannel: ReadableByteChannel? = null
        // withBody marks a body. chunked selects chunked framing instead of a 4-byte length
        // prefix.
        if (flags.isWithBody) {
            bodyChannel = if (flags.isChunked) {
                ChunkedInputChannel(_channel, 4096L * 1024)
            } else {
                reader.readFully(4)
                val bodyLength = reader.buffer.int
                if (bodyLength <= 0) {
                    throw IOException("illegal body length")
                }
                LimitedInputChannel(_channel, bodyLength)
            }
            bodyReader = MsgpackReader(bodyChannel)
        }
        // Dispatch runs on this read thread and may consume the body through bodyReader; the full
        // header word is passed so the dispatcher can split out its type bits.
        endpoint?.dispatch(requestId, flags, header, bodyReader)
        // Whatever the handler left unread is drained here so the next readMessage starts on a
        // frame boundary; without it, leftover body bytes would be read as the next header and
        // fail the magic check.
        if (bodyChannel != null) {
            do {
                reader.buffer.clear()
            } while (bodyChannel.read(reader.buffer) > 0)
        }
        return true
    }

    @Throws(IOException::class)
    internal fun start(executor: Executor?) {

        // Runs until the channel disconnects, the stop frame arrives, the thread is interrupted or
        // a write fails; the last two reach the trailing break.
        val writeLoop = {
            while (_channel.isConnected) {

                //  Take the frame to write it
                //      If there is something that we need to write
                //
                try {

                    val frame = sendQueue.take()
                    if (frame.buffer == null) {
                        break
                    }
                    _channel.write(frame.buffer)
                    assert(!frame.buffer.hasRemaining())
                    if (frame.handler != null) {
                        // Must match the reader's chunked branch, either chunked or
                        // length-prefixed.
                        if (frame.flags!!.isChunked) {
                            ChunkedOutputChannel(_channel).use { buffer ->
                                MsgpackWriter(buffer).use { frame.handler!!(it) }
                            }
                        } else {
                            // The length prefix must be known before the body goes out, so the
                            // whole body is encoded into memory first and sent after its 4-byte
                            // size.
                            val buffer = ByteArrayChannel()    // buffer the message
                            MsgpackWriter(buffer).use { frame.handler!!(it) }
                            val header = ByteBuffer.allocate(4)
                            header.putInt(buffer.size())
                            header.flip()
                            _channel.write(header)
                            buffer.writeTo(ChannelOutputStream(_channel))
                        }
                    }
                    // onClose fires only after the header and any body have been handed to the
                    // channel.
                    frame.onClose?.invoke()
                    continue

                } catch (e: InterruptedException) {
                    coreLogger.warn("Write thread interrupted")
                } catch (e : IOException) {
                    coreLogger.error("Write IO error. closing the connection", e)
                    closeQuietly(_channel)
                }
                break
            }
        }

        if (executor != null) {
            executor.execute { writeLoop() }
        } else {
            val writeThread = Thread({ writeLoop() }, "srv-cnt-write")
            writeThread.isDaemon = true
            writeThread.start()
        }
        // The writer now runs alongside the read loop below, which blocks the calling thread until
        // the stream ends or a read fails.
        val reader = MessageReader(_channel)

        //  Read loop
        try {
            while (readMessage(reader)) ;
        } finally {
            // Closing the channel makes later send calls return early, and the null frame wakes
            // the writer if it is blocked in take so that it exits.
            _channel.close()
            sendQueue.offer(OutgoingFrame(null, null, null, null))
        }
    }

    internal fun send(
        requestId: Int,
        typeBits: Int,
        chunked: Boolean,
        noResponse: Boolean,
        handler: ((MsgpackWriter) -> Unit)?,
        onClose: (() -> Unit)?
    ) {
        // Once the channel is closed the writer is gone, so the frame is dropped instead of
        // waiting for room in a queue that nothing drains.
        if (!_channel.isOpen) return
        // Only 12 bytes are used: magic, request id and a zero placeholder that the absolute
        // putInt at index 8 replaces, after which flip sets the limit to 12.
        val buffer = ByteBuffer.allocate(16)
        buffer.putInt(0x73707032)
        buffer.putInt(requestId)
        buffer.putInt(0)
        val frameFlags = FrameFlags()
        if (handler != null) {
            frameFlags.isWithBody = true
            frameFlags.isChunked = chunked
        }
        frameFlags.isNoResponse = noResponse
        // Example: type ordinal 3 with subtype 5 gives typeBits 0x030500, and the flag bits from
        // FrameFlags fill the low byte.
        buffer.putInt(8, typeBits or frameFlags.flags)
        buffer.flip()
        try {
            sendQueue.put(
                OutgoingFrame(
                    buffer,
                    handler,
                    frameFlags,
                    onClose
                )
            )
        } catch (e: InterruptedException) {
            coreLogger.warn("Message send interrupted")
        }
    }

    fun close() {
        closeQuietly(_channel)
    }

    companion object {
        private fun closeQuietly(channel: SocketChannel?) {
            if (channel != null && channel.isOpen) {
                try {
                    channel.close()
                } catch (e: IOException) {
                    coreLogger.warn("Error while closing the channel", e)
                }
            }
        }
    }
}
