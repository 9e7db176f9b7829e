/*
 * Query-string separators whose toString gives the separator character, not the name.
 */
package com.garvivel.util

enum class QuerySeparator(private val text: String) {
    AMPERSAND("&"), SEMICOLON(";");

    override fun toString() = text
}
