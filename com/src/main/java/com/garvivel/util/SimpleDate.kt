/*
 * Holds a calendar date as three ints, compares and hashes instances by those fields, and prints
 * them as a zero-padded year-month-day string.
 */
package com.garvivel.util

import com.google.common.base.Objects
import java.util.Locale

class SimpleDate constructor(val year: Int, val month: Int, val day: Int) {
    /**
     * Hashes the same three fields that equals compares, so equal dates always share a hash.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(year, month, day)
    }

    override fun equals(obj: Any?): Boolean {
        return if (obj === this) {
            true
        } else {
            obj is SimpleDate && obj.year == this.year && obj.month == this.month && obj.day == this.day
        }
    }

    override fun toString(): String {
        // Zero-padded year-month-day, e.g. 2001-01-01 for NULL.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day)
    }

    companion object {
        /**
         * Sentinel date; equals compares fields, so any SimpleDate(2001, 1, 1) matches it.
         */
        val NULL = SimpleDate(2001, 1, 1)
    }
}
