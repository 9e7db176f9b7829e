/*
 * Bundles a license with an enabled flag and its user profile summaries.
 */
package com.garvivel.desktop.license

import com.garvivel.model.UserSummary

class LicenseInfo(val license: License, val enabled: Boolean, val profiles: List<UserSummary>)
