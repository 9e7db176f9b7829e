/*
 * Routes decoded frames to typed handlers and sends typed messages. dispatch treats a positive id
 * as an incoming request, taking the type enum from bits 16 and up and the subtype from bits 8 to
 * 15, and treats any other id as the response to the request with the negated id. Outgoing
 * requests register their response callback under the new id before the frame is queued, and the
 * callback's return value decides whether it stays registered for more response frames.
 */
package com.garvivel.desktop.msgpack

import com.garvivel.desktop.core.coreLogger
import com.garvivel.desktop.msgpack.EnumOrdinals.enumOf
import com.garvivel.desktop.msgpack.EnumOrdinals.ordinalOf
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

abstract class MessageDispatcher<T : Enum<T>, S : Enum<S>> protected constructor(
    private val _t: Class<T>,
    private val _s: Class<S>,
    private val _chunked: Boolean
) {

    private var _cnt: Connection? = null
    /**
     * Pending response callbacks keyed by request id; send adds entries and dispatchResponse
     * removes them when a response arrives.
     */
    private val _handlers: ConcurrentHashMap<Int, (S, MsgpackReader?) -> Boolean> = ConcurrentHashMap()

    abstract fun handleRequest(type: T, subtype: Int, reader: MsgpackReader?, request: Request<S>?)

    open fun setConnection(connection: Connection?) {

        // New connection. Hmm.. The previous one was not properly closed?
        assert(_handlers.isEmpty())

        this._cnt = connection
    }

    internal fun dispatch(requestId: Int, flags: FrameFlags, header: Int, reader: MsgpackReader?) {
        if (requestId > 0) {
            dispatchRequest(
                requestId, flags,
                enumOf(header shr 16, _t),
                header shr 8 and 0xff,
                reader
            )
        } else {
            dispatchResponse(
                -requestId,
                enumOf(header shr 8, _s),
                reader
            )
        }
    }

    private fun dispatchRequest(requestId: Int, flags: FrameFlags, type: T, subtype: Int, reader: MsgpackReader?) {

        try {

            //  Construct request handler
            var request: Request<S>? = null
            // Peers set noResponse when they expect no reply, so no Request is built.
            if (!flags.isNoResponse) {
                // The Request keeps this dispatcher's chunked setting, so replies use the same
                // framing as its own sends.
                request = Request(_cnt!!, requestId, _chunked)
            }

            //  Handle the request
            handleRequest(type, subtype, reader, request)

        } catch (e: IOException) {
            coreLogger.error("Request handler failed with error", e)
        }
    }

    private fun dispatchResponse(requestId: Int, subtype: S, reader: MsgpackReader?) {

        val responseHandler = _handlers.remove(requestId)
        if (responseHandler != null) {
            try {
                // A callback returning false asks for more frames, which is allowed only when the
                // status ordinal is 0; otherwise the IllegalStateException is not caught here, so
                // it leaves dispatch and ends the connection's read loop.
                if (!responseHandler(subtype, reader)) {
                    if (subtype.ordinal == 0) {
                        _handlers[requestId] = responseHandler
                    } else {
                        throw IllegalStateException("Cannot request more data on error response")
                    }
                }
            } catch (e: IOException) {
                coreLogger.error("Response handler failed with error", e)
            }
        }
    }


    @JvmName("send0")
    fun send(
        type: T,
        subtype: Int,
        handler: ((MsgpackWriter) -> Unit)?,
        responseHandler: ((S, MsgpackReader?) -> Boolean)?,
        onClose: (() -> Unit)? = null
    ) {
        val cnt = _cnt ?: return; // We send nothing
        val requestId = cnt.nextRequestId()
        if (responseHandler != null) {
            // Registered before the frame is queued so that a response arriving quickly already
            // finds its callback.
            _handlers[requestId] = responseHandler
        }
        assert(type.ordinal < 65536)
        assert(subtype < 256)
        // Example: ordinal 2 and subtype 7 give (2 shl 16) or (7 shl 8) = 0x020700, leaving the
        // low byte free for flags.
        val typeBits = (ordinalOf(type) shl 16) or (subtype shl 8)
        // With no response callback the frame is marked noResponse, so the peer builds no Request
        // for it.
        _cnt!!.send(requestId, typeBits, _chunked, responseHandler == null, handler, onClose)
    }
}
