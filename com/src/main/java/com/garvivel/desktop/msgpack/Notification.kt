/*
 * Notification kinds handed to a peer's handleNotification, apart from commands.
 */
package com.garvivel.desktop.msgpack

/**
 * Notifications carried as the subtype of [Command.NOTIFICATION]. Ordinals travel on the wire.
 */
enum class Notification {
    RESYNC, LICENSE_STATUS, CONSOLE_REOPEN
}
