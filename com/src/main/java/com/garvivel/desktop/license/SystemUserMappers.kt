package com.garvivel.desktop.license

import com.garvivel.desktop.msgpack.MsgpackReader as BodyReader
import com.garvivel.desktop.msgpack.MsgpackWriter

fun BodyReader.systemUser(): SystemUser {
    return SystemUser(
            identifier = readString(),
            displayName = readNullableString())
}

fun MsgpackWriter.addSystemUser(item: SystemUser): MsgpackWriter {
    // displayName may be null; the reader expects it through readNullableString.
    writeString(item.identifier).writeString(item.displayName)
    return this
}
