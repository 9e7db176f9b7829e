/*
 * Session profile tied to one specific user profile summary.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.model.UserSummary

data class UserProfile(val profile: UserSummary): SessionProfile()
