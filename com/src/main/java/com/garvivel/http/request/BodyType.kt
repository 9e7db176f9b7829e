/*
 * Encodings HttpRequest can give its body: a JSON object or form fields.
 */
package com.garvivel.http.request

enum class BodyType {
    JSON, URLENCODED
}
