/*
 * Each test writes fields in the order the service sends them, then decodes them with the mapping
 * functions the Dashboard uses. This checks field order, null handling and the mapping of unknown
 * values. wire is the shared path: it writes into an in-memory channel, closes the writer, then
 * opens a reader over the captured bytes. Reads consume the stream in sequence, so each must match
 * the type and order of what was written.
 */
package com.garvivel.desktop.license

import com.garvivel.desktop.msgpack.ByteArrayChannel
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.http.ErrorCode
import com.garvivel.model.GuestProfile
import com.garvivel.model.LocaleProfile
import com.garvivel.model.UserProfile2
import com.garvivel.model.types.Gender
import com.garvivel.util.AppUtils.toLicense
import com.garvivel.util.AppUtils.toErrorInfo
import com.garvivel.util.SimpleDate
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.channels.Channels
import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * What the back service writes is read back by the mappers the Dashboard uses, through msgpack-core.
 */
class WireMappersTest {

    private fun wire(write: (MsgpackWriter) -> Unit): MsgpackReader {
        val out = ByteArrayChannel()
        // use closes the writer before the bytes are taken, so all buffered output has reached
        // out.
        MsgpackWriter(out).use(write)
        return MsgpackReader(Channels.newChannel(ByteArrayInputStream(out.toByteArray())))
    }

    /**
     * Licence layout: type, nullable email, expired flag, a long expiration and a final boolean,
     * which toLicense reads as the regulatory flag.
     */
    private fun MsgpackWriter.license(type: LicenseType, email: String?, expired: Boolean) =
        writeEnum(type).writeString(email).writeBoolean(expired).writeLong(1_700_000_000_000L).writeBoolean(false)

    @Test
    fun `license info with its licence, flag and profiles`() {
        val info = wire {
            // License info follows the licence with an enabled flag, then the profiles as uuid,
            // name and nullable gender.
            it.license(LicenseType.TRIAL, "parent@home.example", true).writeBoolean(true)
                .writeList(listOf("u1" to Gender.GIRL, "u2" to null)) { w, p -> w.writeString(p.first).writeString("name-" + p.first).writeEnum(p.second) }
        }.toLicenseInfo()

        assertEquals(License(LicenseType.TRIAL, "parent@home.example", true, 1_700_000_000_000L, false), info.license)
        assertTrue(info.enabled)
        assertEquals(listOf("u1", "u2"), info.profiles.map { it.uuid })
        assertEquals("name-u1", info.profiles[0].name)
        assertEquals(Gender.GIRL, info.profiles[0].gender)
        // A null gender written as an enum reads back as null.
        assertNull(info.profiles[1].gender)
    }

    @Test
    fun `licence without email and an unknown enum ordinal`() {
        // An UNDEFINED licence with no email equals License.NONE apart from its expiration.
        val license = wire { it.license(LicenseType.UNDEFINED, null, false) }.toLicense()
        assertEquals(License.NONE.copy(expiration = 1_700_000_000_000L), license)
        // An ordinal that LicenseType does not have makes readEnum throw IOException rather than
        // return a value.
        assertThrows(IOException::class.java) { wire { it.writeInt(7) }.readEnum(LicenseType::class.java) }
    }

    @Test
    fun `host info and system users keep a null display name`() {
        val users = listOf(SystemUser("alice", "Alice"), SystemUser.GUEST)
        // Host info is the host name followed by the users, each written by addSystemUser.
        val host = wire { it.writeString("family-pc").writeList(users) { w, u -> w.addSystemUser(u) } }.toHostInfo()
        assertEquals("family-pc", host.hostName)
        assertEquals(listOf("alice", "__guest_account__"), host.users.map { it.identifier })
        assertEquals("Alice", host.users[0].displayName)
        // The guest's missing display name reads back as null, not as an empty string.
        assertNull(host.users[1].displayName)
        assertTrue(host.users[1].isGuest)
    }

    @Test
    fun `credentials are written as email, password and language tag`() {
        // The locale goes out as its BCP 47 tag, so CANADA_FRENCH becomes fr-CA.
        val reader = wire { it.addCredentials(LoginCredentials("a@b.example", "secret", Locale.CANADA_FRENCH)) }
        assertEquals(listOf("a@b.example", "secret", "fr-CA"), List(3) { reader.readString() })
    }

    @Test
    fun `each kind of profile spec is written with its leading kind`() {
        val paris = TimeZone.getTimeZone("Europe/Paris")
        val reader = wire {
            // addProfile writes a leading kind before each spec's fields.
            it.writeList(listOf(
                GuestProfile("g1"),
                LocaleProfile("s1", "family-pc", Locale.FRANCE, paris),
                UserProfile2("c1", "Léa", Gender.GIRL, toSimpleDate(LocalDate.of(2015, 3, 9)), Locale.FRANCE, paris),
                UserProfile2("c2", "Tom", Gender.BOY, null, Locale.UK, paris)
            )) { w, p -> w.addProfile(p) }
        }
        // The kind selects how many fields follow. This is the same decoding the wizard test
        // service applies to subtype 5.
        val specs = reader.readList { r ->
            when (val kind = r.readInt()) {
                0 -> listOf(kind, r.readString())
                1 -> listOf(kind, r.readString(), r.readString(), r.readString(), r.readString())
                else -> listOf(kind, r.readString(), r.readString(), r.readNullableEnum(Gender::class.java), r.readDate(), r.readString(), r.readString())
            }
        }
        assertEquals(listOf(0, "g1"), specs[0])
        // Locales become language tags and time zones become their IDs.
        assertEquals(listOf(1, "s1", "family-pc", "fr-FR", "Europe/Paris"), specs[1])
        assertEquals(listOf(2, "c1", "Léa", Gender.GIRL, LocalDate.of(2015, 3, 9), "fr-FR", "Europe/Paris"), specs[2])
        // A missing birth date reads back as null from readDate.
        assertEquals(listOf(2, "c2", "Tom", Gender.BOY, null, "en-GB", "Europe/Paris"), specs[3])
    }

    @Test
    fun `error bodies map the wire code to an ErrorCode`() {
        // The error body order is HTTP status, wire code, message, then detail.
        val known = wire { it.writeInt(403).writeInt(ErrorCode.ACCOUNT_LOCKED.code).writeString("locked").writeString(null) }.toErrorInfo()
        assertEquals(ErrorCode.ACCOUNT_LOCKED, known.code)
        assertEquals("locked", known.message)
        assertNull(known.detail)
        // 9999 is not an ErrorCode, so it maps to UNEXPECTED_ERROR.
        val unknown = wire { it.writeInt(500).writeInt(9999).writeString(null).writeString("x") }.toErrorInfo()
        assertEquals(ErrorCode.UNEXPECTED_ERROR, unknown.code)
        // toString gives the code, the message and the detail in parentheses, and a null message
        // prints as null.
        assertEquals("UNEXPECTED_ERROR : null (x)", unknown.toString())
    }

    @Test
    fun `bytes distinguish nil from empty`() {
        // nil and an empty array are written differently and must read back as distinct values.
        val reader = wire { it.writeBytes(null).writeBytes(ByteArray(0)).writeBytes(byteArrayOf(1, 2, 3)) }
        assertNull(reader.readBytes())
        assertArrayEquals(ByteArray(0), reader.readBytes())
        assertArrayEquals(byteArrayOf(1, 2, 3), reader.readBytes())
        assertFalse(wire { it.writeBoolean(false) }.readBoolean())
    }
}
