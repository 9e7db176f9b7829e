package com.garvivel.desktop.license

import com.garvivel.desktop.msgpack.MsgpackReader as BodyReader

/**
 * Field order must match the sender: host name, then the users list.
 */
fun BodyReader.toHostInfo(): HostInfo {
    return HostInfo(
            hostName = readString(),
            users = readList(BodyReader::systemUser))
}
