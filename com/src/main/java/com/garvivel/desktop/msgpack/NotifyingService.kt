/*
 * Specializes the dispatcher for Command requests and ResponseStatus replies with chunked bodies,
 * and splits incoming traffic into one-way notifications and ordinary messages for subclasses to
 * handle. A notification travels as the NOTIFICATION command with its Notification ordinal as the
 * subtype.
 */
package com.garvivel.desktop.msgpack

import com.garvivel.desktop.core.coreLogger
import com.garvivel.desktop.msgpack.EnumOrdinals.enumOf
import com.garvivel.desktop.msgpack.EnumOrdinals.ordinalOf
import java.io.IOException

abstract class NotifyingService protected constructor()
    : MessageDispatcher<Command, ResponseStatus>(Command::class.java, ResponseStatus::class.java, true) {

    override fun handleRequest(type: Command, subtype: Int, reader: MsgpackReader?, request: Request<ResponseStatus>?) {
        if (type == Command.NOTIFICATION) {
            // notify sends without a response callback, so the frame is marked noResponse and the
            // receiving side builds no Request for it.
            assert(request == null)
            try {
                handleNotification(enumOf(subtype, Notification::class.java), reader)
            } catch (e: IOException) {
                coreLogger.error("Notification handling exception", e)
            }
        } else {
            handleMessage(type, subtype, reader, request)
        }
    }

    protected abstract fun handleNotification(notification: Notification, reader: MsgpackReader?)

    protected abstract fun handleMessage(
        type: Command,
        subtype: Int,
        reader: MsgpackReader?,
        request: Request<ResponseStatus>?
    )

    fun notify(notify: Notification, handler: ((MsgpackWriter) -> Unit)?) {
        send(Command.NOTIFICATION, ordinalOf(notify), handler, null)
    }
}
