/*
 * Maps login data to and from msgpack: credentials are written as email, password, then locale,
 * and license info is read as a license, an enabled flag, then a profile list.
 */
package com.garvivel.desktop.license

import com.garvivel.util.AppUtils.toLicense
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter

fun MsgpackWriter.addCredentials(item: LoginCredentials): MsgpackWriter {
    writeString(item.email).writeString(item.password).writeLocale(item.locale)
    return this
}


/**
 * The reads happen in this order, so the sender must write fields in this order too.
 */
fun MsgpackReader.toLicenseInfo(): LicenseInfo {
    return LicenseInfo(
            toLicense(),
            readBoolean(),
            readList(MsgpackReader::profile))
}
