/*
 * Checks how SetupState merges the current user into the host's system users and sessions, which
 * specs it prepares for existing profiles and the shared device, and how addProfile records new
 * children under new uuids.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.desktop.license.HostInfo
import com.garvivel.desktop.license.SystemUser
import com.garvivel.model.GuestProfile
import com.garvivel.model.LocaleProfile
import com.garvivel.model.UserProfile2
import com.garvivel.model.UserSummary
import com.garvivel.model.types.Gender
import com.garvivel.util.SimpleDate
import java.time.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SetupStateTest {
    private val user = System.getProperty("user.name")

    @Test
    fun `the current user is added when the host lacks it, and is the first session either way`() {
        // The host lists only kid, so the current user is appended after it.
        val state = SetupState(listOf(UserSummary("u-tom", "Tom", Gender.BOY)), HostInfo("family-pc", listOf(SystemUser("kid", "Kid"))))
        assertEquals(listOf("kid", user), state.systemUsers.map { it.identifier })
        // currentSession is the current user even though it comes last in systemUsers.
        assertEquals(user, state.currentSession!!.identifier)
        // Two system users make the device multi-user, and one does not, as the second state
        // shows.
        assertTrue(state.isMultiUserDevice)
        // The shared session's spec is a LocaleProfile named after the host. Each existing profile
        // gets a GuestProfile spec under its own uuid.
        assertEquals("family-pc", (state.profileSpecs[state.sharedSession] as LocaleProfile).name)
        assertEquals("u-tom", (state.profileSpecs["u-tom"] as GuestProfile).uuid)

        // The host already has the current user, so its display name Me is kept and no one is
        // appended.
        val own = SetupState(emptyList(), HostInfo("family-pc", listOf(SystemUser(user, "Me"))))
        assertEquals("Me", own.currentSession!!.displayName)
        assertFalse(own.isMultiUserDevice)
        assertFalse(own.hasProfiles)
    }

    @Test
    fun `a new profile gets a spec and a summary under a fresh uuid`() {
        val state = SetupState(emptyList(), HostInfo("family-pc", emptyList()))
        val lea = state.addProfile("Léa", Gender.GIRL, LocalDate.of(2015, 3, 9))
        val tom = state.addProfile("Tom", Gender.BOY, null)
        // profiles keeps the order in which they were added.
        assertEquals(listOf(lea, tom), state.profiles)
        val spec = state.profileSpecs[lea.uuid] as UserProfile2
        // The LocalDate is stored as a SimpleDate, and a null birth date stays null.
        assertEquals(listOf("Léa", Gender.GIRL, SimpleDate(2015, 3, 9)), listOf(spec.name, spec.gender, spec.birthDate))
        assertNull((state.profileSpecs[tom.uuid] as UserProfile2).birthDate)
        assertTrue(lea.uuid != tom.uuid)
    }
}
