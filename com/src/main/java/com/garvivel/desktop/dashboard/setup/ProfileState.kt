/*
 * Mutable record of the profile being set up: its remote profile, gender and optional child.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.model.types.Gender
import com.garvivel.model.UserSummary
import java.time.LocalDate
import java.util.UUID

class ProfileState {
    class Child(val name: String, val birthDate: LocalDate?)

    private val _uuid = UUID.randomUUID().toString()

    var remoteProfile: UserSummary? = null
    var gender: Gender? = null
    var child: Child? = null

    /**
     * No gender chosen means shared.
     */
    val isShared get() = gender == null
}
