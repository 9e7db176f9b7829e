package com.garvivel.desktop.dashboard.setup

/**
 * Subtypes record which profile a system user's session is bound to.
 */
sealed class SessionProfile

/** The session uses the profile shared by the whole device. */
object SharedProfile : SessionProfile()

/** The session is not protected. */
object NoProfile : SessionProfile()
