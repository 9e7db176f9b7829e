/*
 * Outcomes a peer reports when it responds to a command request.
 */
package com.garvivel.desktop.msgpack

/**
 * Response statuses. Ordinals travel on the wire; OK comes first, since ordinal 0 is the status
 * under which a response handler may ask for more data.
 */
enum class ResponseStatus {
    OK, WEB_SERVICE_ERROR, NOT_SUPPORTED
}
