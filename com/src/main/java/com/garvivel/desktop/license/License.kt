/*
 * Models a license whose status is REGULATORY or INVALID when expired, depending on the regulatory
 * flag, and otherwise INVALID for an UNDEFINED type and PREMIUM for any other.
 */
package com.garvivel.desktop.license

data class License(val type: LicenseType, val email: String?, val isExpired: Boolean, private val expiration: Long, private val isRegulatory: Boolean) {

    val status: LicenseStatus
        get() {
            if (isExpired) {
                return if (isRegulatory) LicenseStatus.REGULATORY
                else LicenseStatus.INVALID
            } else {
                return if (type == LicenseType.UNDEFINED) LicenseStatus.INVALID
                else LicenseStatus.PREMIUM
            }

        }

    companion object {
        /**
         * Unexpired with an UNDEFINED type, so its status is INVALID.
         */
        val NONE = License(LicenseType.UNDEFINED, null, false, 0, false)
    }

}
