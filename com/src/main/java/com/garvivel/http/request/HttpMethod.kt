/*
 * The two supported HTTP verbs; HttpRequest.param reads hasBody to route each parameter.
 */
package com.garvivel.http.request

/**
 * A method with a body sends its parameters there; the others send them in the query.
 */
enum class HttpMethod(val hasBody: Boolean) {
    GET(false), POST(true)
}
