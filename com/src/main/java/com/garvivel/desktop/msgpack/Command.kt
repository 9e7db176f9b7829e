/*
 * Top-level request kinds, each sent together with a numeric subtype.
 */
package com.garvivel.desktop.msgpack

/**
 * Request types sent to the back service. Ordinals travel on the wire.
 */
enum class Command {
    SESSION, SETUP, NOTIFICATION
}
