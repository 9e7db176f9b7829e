/*
 * Shared UTF-8 charset constant and a check for a null or zero-length CharSequence.
 */
package com.garvivel.util;

import java.nio.charset.Charset;

public final class StringUtils {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isNullOrEmpty(CharSequence txt) {
        return txt == null || txt.length() == 0;
    }
}
