/*
 * Maps enum constants to and from their ordinal numbers for the msgpack encoding.
 */
package com.garvivel.desktop.msgpack

import java.io.IOException

object EnumOrdinals {

    @JvmStatic
    fun ordinalOf(value: Enum<*>): Int {
        return value.ordinal
    }

    @JvmStatic
    fun <R : Enum<R>> enumOf(ordinal: Int, cls: Class<R>): R {
        // Linear scan; an ordinal that matches no constant, such as -1, throws IOException.
        for (value in cls.enumConstants) {
            if (value.ordinal == ordinal)
                return value
        }
        throw IOException("invalid protocol header field")
    }

}
