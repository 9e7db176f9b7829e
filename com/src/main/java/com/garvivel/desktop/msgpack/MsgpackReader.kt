/*
 * Reads typed values in sequence from a msgpack stream on a channel, mirroring MsgpackWriter's
 * encodings. Nullable reads first check for nil through skipNil. List, date and enum reads rebuild
 * values from arrays and ordinals.
 */
package com.garvivel.desktop.msgpack

import org.msgpack.core.MessageFormat
import org.msgpack.core.MessageUnpacker
import java.io.Closeable
import java.nio.channels.ReadableByteChannel
import java.time.LocalDate

class MsgpackReader(input: ReadableByteChannel) : Closeable {

    private val _unpacker: MessageUnpacker = defaultUnpackerConfig.newUnpacker(input)

    fun readBoolean(): Boolean {
        return _unpacker.unpackBoolean()
    }

    fun readInt(): Int {
        return _unpacker.unpackInt()
    }

    fun readLong(): Long {
        return _unpacker.unpackLong()
    }

    fun readString(): String {
        return _unpacker.unpackString()
    }

    fun readNullableString(): String? {
        return if (skipNil()) null else readString()
    }

    /**
     * Nil yields null, but a zero-length binary yields an empty array; the payload read is skipped
     * when the length is 0.
     */
    fun readBytes(): ByteArray? {
        if (skipNil()) return null
        val length = _unpacker.unpackBinaryHeader()
        val bytes = ByteArray(length)
        if (length > 0)
            _unpacker.readPayload(bytes, 0, bytes.size)
        return bytes
    }

    /** is the next value nil? if so, read it */
    private fun skipNil(): Boolean {
        // nextFormat only peeks, so a non-nil value stays unread for the caller's typed read.
        return if (_unpacker.nextFormat === MessageFormat.NIL) {
            _unpacker.unpackNil()
            true
        } else false
    }

    fun <T> readList(factory: (MsgpackReader) -> T): List<T> {
        val len = _unpacker.unpackArrayHeader()
        val list = ArrayList<T>(len)
        var sum = 0
        // The factory runs once per element and must consume exactly one value each time. For len
        // 3, sum counts 1, 2, 3 and the loop stops, while len 0 gives an empty list.
        if (len > 0) do {
            list.add(factory(this))
        } while (len > ++sum)
        return list
    }

    /**
     * Reads what MsgpackWriter.writeDate writes: nil, or year, month 1–12 and day.
     */
    fun readDate(): LocalDate? {
        return if (skipNil()) null else readList { it.readInt() }.let { LocalDate.of(it[0], it[1], it[2]) }
    }

    fun <T : Enum<T>> readEnum(type: Class<T>): T {
        return EnumOrdinals.enumOf(_unpacker.unpackInt(), type)
    }
    fun <T : Enum<T>> readNullableEnum(type: Class<T>): T? {
        return if (skipNil()) null else EnumOrdinals.enumOf(_unpacker.unpackInt(), type)
    }

    override fun close() = _unpacker.close()
}
