/*
 * Turns a class-relative resource into the URL string that stylesheet lists take.
 */
package com.garvivel.desktop.ui

fun Class<*>.stylesheet(filename: String): String {
    return getResource(filename).toExternalForm()
}
