/*
 * Lightweight user record: equality and hash depend only on uuid, while compareTo orders by name
 * ignoring case, so "ann" and "Ann" compare as 0.
 */
package com.garvivel.model

import com.garvivel.model.types.Gender

class UserSummary(val uuid: String, val name: String, val gender: Gender?) : Comparable<UserSummary> {

    override fun toString() = "$name ($uuid)"

    override fun hashCode() = uuid.hashCode()

    override fun equals(other: Any?)= (other is UserSummary) && uuid == other.uuid

    override fun compareTo(other: UserSummary): Int {
        return name.compareTo(other.name, ignoreCase = true)
    }

}
