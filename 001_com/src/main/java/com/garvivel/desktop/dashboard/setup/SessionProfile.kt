package com.garvivel.desktop.dashboard.setup

/**
 * Subtypes record which profile a system user's session is bound to.
 */
sealed class SessionProfile
