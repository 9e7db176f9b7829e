/*
 * Identifies a system user; isGuest compares the identifier with the shared GUEST sentinel's
 * identifier.
 */
package com.garvivel.desktop.license

class SystemUser(val identifier: String, val displayName: String?) {

    val isGuest: Boolean get() = identifier == GUEST.identifier

    companion object {
        val GUEST = SystemUser("__guest_account__", null)
    }

    override fun toString(): String {
        return "$identifier ($displayName)"
    }

}
