/*
 * Writes typed values into a msgpack packer over a channel. Each method returns this for chaining
 * and writes nil for null. Dates become three-int arrays, enums become ordinals and locales become
 * language tags, matching MsgpackReader where it has a counterpart.
 */
package com.garvivel.desktop.msgpack

import java.io.Closeable
import java.nio.channels.WritableByteChannel
import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone

class MsgpackWriter(out: WritableByteChannel) : Closeable {

    private val packer = defaultPackerConfig.newPacker(out)

    fun writeInt(t: Int): MsgpackWriter {
        packer.packInt(t)
        return this
    }

    fun writeString(t: String?): MsgpackWriter {
        if (t == null) packer.packNil() else packer.packString(t)
        return this
    }

    fun writeBoolean(t: Boolean): MsgpackWriter {
        packer.packBoolean(t)
        return this
    }

    fun writeLong(t: Long): MsgpackWriter {
        packer.packLong(t)
        return this
    }

    fun writeBytes(t: ByteArray?): MsgpackWriter {
        if (t == null) packer.packNil() else packer.packBinaryHeader(t.size).writePayload(t)
        return this
    }

    override fun close() = packer.close()

    fun writeTimeZone(t: TimeZone?) : MsgpackWriter {
        if (t == null) packer.packNil() else packer.packString(t.id)
        return this
    }

    fun writeDate(t: LocalDate?) : MsgpackWriter {
        if (t == null) packer.packNil() else {
            val ints = intArrayOf(t.year, t.monthValue, t.dayOfMonth)
            packer.packArrayHeader(ints.size)
            ints.forEach { packer.packInt(it) }
        }
        return this
    }

    fun writeLocale(t:Locale?) : MsgpackWriter {
        // toLanguageTag gives the BCP 47 form, so Locale.US becomes "en-US".
        if(t == null) packer.packNil() else writeString(t.toLanguageTag())
        return this
    }

    /**
     * The header carries t.size, so write must emit exactly one value per element for readers to
     * stay aligned.
     */
    fun <T> writeList(t: Collection<T>?, write: (MsgpackWriter, T) -> MsgpackWriter) : MsgpackWriter {
        if(t == null)packer.packNil() else {
            packer.packArrayHeader(t.size)
            t.forEach { write(this, it) }
        }
        return this
    }

    fun <T: Enum<T>> writeEnum(t: T?):MsgpackWriter {
        // Only the ordinal is stored, so reordering or inserting constants in the enum changes
        // what earlier data decodes to.
        if(t == null) packer.packNil() else packer.packInt(EnumOrdinals.ordinalOf(t))
        return this
    }
}
