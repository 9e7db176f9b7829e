/*
 * Two-valued enum; the declaration order fixes the ordinals BOY 0 and GIRL 1.
 */
package com.garvivel.model.types

enum class Gender {
    BOY, GIRL
}
