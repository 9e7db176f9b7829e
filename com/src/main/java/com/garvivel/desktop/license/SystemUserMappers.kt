/*
 * Reads and writes a SystemUser in msgpack as identifier then display name, with the name read
 * back as nullable; both sides must keep this order.
 */
package com.garvivel.desktop.license

import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter

fun MsgpackReader.systemUser(): SystemUser {
    return SystemUser(
            identifier = readString(),
            displayName = readNullableString())
}

fun MsgpackWriter.addSystemUser(item: SystemUser): MsgpackWriter {
    writeString(item.identifier).writeString(item.displayName)
    return this
}
