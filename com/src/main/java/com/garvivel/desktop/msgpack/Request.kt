/*
 * Lets a request handler reply on the connection, sending frames under the negated request id so
 * the peer dispatches them as responses.
 */
package com.garvivel.desktop.msgpack

class Request<S : Enum<S>>(private val cnt: Connection, private val requestId: Int, private val chunked: Boolean) {

    fun respond(status: Enum<*>?, handler: ((MsgpackWriter) -> Unit)?, onClose: (() -> Unit)? = null) {
        assert(status == null || status.ordinal < 16777216)
        val typeBits = if (status != null) status.ordinal shl 8 else 0
        cnt.send(-requestId, typeBits, chunked, true, handler, onClose)
    }
}
