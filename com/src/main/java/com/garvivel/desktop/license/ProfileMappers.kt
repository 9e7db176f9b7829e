/*
 * Converts between SimpleDate and java.time.LocalDate, and maps profiles to and from msgpack.
 * Profile summaries are read as two strings and a nullable gender. Full profiles are written as a
 * kind tag followed by fields, with more fields for locale profiles than guests and more again for
 * user profiles.
 */
package com.garvivel.desktop.license

import com.garvivel.util.SimpleDate
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.model.types.Gender
import com.garvivel.model.GuestProfile
import com.garvivel.model.LocaleProfile
import com.garvivel.model.NamedItem
import com.garvivel.model.UserSummary
import com.garvivel.model.UserProfile2
import java.time.LocalDate

/**
 * LocalDate.of throws if year, month and day do not form a valid date.
 */
inline fun SimpleDate.toCalendarDate(): LocalDate = LocalDate.of(year, month, day)

/**
 * Null input gives null; Month.value runs 1 to 12, so March is stored as 3.
 */
fun toSimpleDate(date: LocalDate?): SimpleDate? {
    if (date == null) return null
    return SimpleDate(date.year, date.month.value, date.dayOfMonth)
}

fun MsgpackReader.profile(): UserSummary {
    return UserSummary(readString(), readString(), readNullableEnum(Gender::class.java))
}
fun MsgpackWriter.addProfile(item: NamedItem): MsgpackWriter {

    // the leading int tells the reader which kind of profile follows
    when (item) {
        is GuestProfile -> writeInt(0).writeString(item.uuid)
        is LocaleProfile -> writeInt(1).writeString(item.uuid).writeString(item.name).writeLocale(item.locale).writeTimeZone(item.timeZone)
        is UserProfile2 -> writeInt(2).writeString(item.uuid).writeString(item.name).writeEnum(item.gender).writeDate(item.birthDate?.toCalendarDate()).writeLocale(item.locale).writeTimeZone(item.timeZone)
    }
    return this
}
