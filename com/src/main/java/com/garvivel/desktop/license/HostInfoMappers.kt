/*
 * Reads a HostInfo from msgpack: the host name, then a list of system users.
 */
package com.garvivel.desktop.license

import com.garvivel.desktop.msgpack.MsgpackReader

fun MsgpackReader.toHostInfo(): HostInfo {
    return HostInfo(
            hostName = readString(),
            users = readList(MsgpackReader::systemUser))
}
