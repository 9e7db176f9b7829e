/*
 * Licence statuses; the declaration order fixes each value's ordinal.
 */
package com.garvivel.desktop.license

enum class LicenseStatus {
    INVALID, REGULATORY, PREMIUM
}
