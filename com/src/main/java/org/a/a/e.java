/*
 * Holds shared static defaults: a UTF-8 charset and one instance each of g and h.
 */
package org.a.a;

import java.nio.charset.Charset;

public final class e {
    public static final Charset a = Charset.forName("UTF-8");
    public static final g b = new g();
    public static final h c = new h();
}
