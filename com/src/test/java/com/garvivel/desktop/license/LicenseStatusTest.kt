/*
 * Tabulates License.status over licence type, expiry and the regulatory flag, using licences built
 * with no email and a zero expiration.
 */
package com.garvivel.desktop.license

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LicenseStatusTest {
    private fun status(type: LicenseType, expired: Boolean, regulatory: Boolean) = License(type, null, expired, 0L, regulatory).status

    @Test
    fun `an expired licence is regulatory only when flagged, an unexpired one premium unless undefined`() {
        // Expired and not flagged is INVALID whatever the type.
        assertEquals(LicenseStatus.INVALID, status(LicenseType.TRIAL, expired = true, regulatory = false))
        assertEquals(LicenseStatus.REGULATORY, status(LicenseType.UNDEFINED, expired = true, regulatory = true))
        // Unexpired UNDEFINED is INVALID even when flagged.
        assertEquals(LicenseStatus.INVALID, status(LicenseType.UNDEFINED, expired = false, regulatory = true))
        assertEquals(LicenseStatus.PREMIUM, status(LicenseType.TRIAL, expired = false, regulatory = false))
        assertEquals(LicenseStatus.INVALID, License.NONE.status)
    }
}
