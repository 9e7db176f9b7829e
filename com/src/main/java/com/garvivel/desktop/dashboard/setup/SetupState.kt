/*
 * Builds and holds the setup panes' shared data: the device's system users, the known profiles and
 * a spec for each profile keyed by its id. The constructor resolves the current system user and
 * seeds specs for a shared device profile and for every given profile; addProfile later appends
 * both a summary and its spec. Changing currentSession always resets currentProfile, so
 * per-profile choices never carry across sessions.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.model.types.Gender
import com.garvivel.desktop.bridge.PlatformBridge
import com.garvivel.desktop.license.HostInfo
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.license.toSimpleDate
import com.garvivel.model.GuestProfile
import com.garvivel.model.LocaleProfile
import com.garvivel.model.NamedItem
import com.garvivel.model.UserProfile2
import com.garvivel.model.UserSummary
import javafx.scene.image.Image
import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class SetupState(profiles: List<UserSummary>, systemInfo: HostInfo) {

    /**
     * Key of the shared device profile in profileSpecs, fresh per instance.
     */
    val sharedSession = UUID.randomUUID().toString()
    val sessionMap = mutableMapOf<SystemUser, SessionProfile>()
    val profileSpecs = mutableMapOf<String, NamedItem>()
    private val _profiles = profiles.toMutableList()
    val systemUsers: List<SystemUser>
    val userIcons = mutableMapOf<SystemUser, Image>()

    val profiles: List<UserSummary> get() = _profiles
    val hasProfiles get() = profiles.isNotEmpty()
    /**
     * Includes the placeholder user added when the current user is not listed.
     */
    val isMultiUserDevice get() = systemUsers.size > 1

    var currentSession: SystemUser? = null
        set(value) {
            field = value
            currentProfile = ProfileState()
        }

    var currentProfile = ProfileState()
        private set

    init {
        val currentUser = PlatformBridge.INSTANCE.getCurrentUser()
        val currentSystemUser = systemInfo.users.find { it.identifier == currentUser }

        // If the host list lacks the current user, a user with that identifier as both fields is
        // appended and selected, so currentSession is never null after construction.
        if (currentSystemUser == null) {
            val dummyUser = SystemUser(currentUser, currentUser)
            val users = systemInfo.users.toMutableList()
            users.add(dummyUser)
            systemUsers = users
            currentSession = dummyUser
        } else {
            systemUsers = systemInfo.users
            currentSession = currentSystemUser
        }

        profileSpecs[sharedSession] = LocaleProfile(
            sharedSession,
            systemInfo.hostName,
            Locale.getDefault(),
            TimeZone.getDefault()
        )

        _profiles.forEach {
            profileSpecs[it.uuid] = GuestProfile(it.uuid)
        }
    }

    fun addProfile(name: String, gender: Gender, date: LocalDate?): UserSummary {
        val uuid = UUID.randomUUID().toString()
        val calendarDate = toSimpleDate(date)
        val timeZone = TimeZone.getDefault()
        profileSpecs[uuid] = UserProfile2(uuid, name, gender, calendarDate, Locale.getDefault(), timeZone)
        val profile = UserSummary(uuid, name, gender)
        // Keeps profiles and profileSpecs aligned.
        _profiles.add(profile)
        return profile
    }
}
