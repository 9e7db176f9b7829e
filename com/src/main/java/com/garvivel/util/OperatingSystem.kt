/*
 * Operating systems as enum constants, named in mixed case rather than upper case.
 */
package com.garvivel.util

enum class OperatingSystem {
    Windows, macOS, Linux, Android
}
