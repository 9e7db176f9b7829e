/*
 * Decoder settings: two booleans, two CodingErrorAction values defaulting to REPLACE, a limit
 * defaulting to Integer.MAX_VALUE and two 8192 buffer sizes. a(channel) wraps a
 * ReadableByteChannel in a ChannelBufferInput sized by field f and hands it with this object to n.
 * equals and hashCode cover all seven fields, and clone goes through the private copy constructor.
 */
package org.a.a;

import java.nio.channels.ReadableByteChannel;
import java.nio.charset.CodingErrorAction;

import org.msgpack.core.buffer.ChannelBufferInput;

public final class h implements Cloneable {
    private boolean a = true;
    private boolean b = true;
    private CodingErrorAction c = CodingErrorAction.REPLACE;
    private CodingErrorAction d = CodingErrorAction.REPLACE;
    private int e = Integer.MAX_VALUE;
    private int f = 8192;
    private int g = 8192;

    public h() {
    }

    private h(h copy) {
        this.a = copy.a;
        this.b = copy.b;
        this.c = copy.c;
        this.d = copy.d;
        this.e = copy.e;
        this.f = copy.f;
    }

    public final n a(ReadableByteChannel readableByteChannel) {
        ChannelBufferInput readableByteChannelImpl = new ChannelBufferInput(readableByteChannel, this.f);
        return new n(readableByteChannelImpl, this);
    }

    public final boolean a() {
        return this.a;
    }

    public final boolean b() {
        return this.b;
    }

    public final CodingErrorAction c() {
        return this.c;
    }

    public final CodingErrorAction d() {
        return this.d;
    }

    public final int e() {
        return this.e;
    }

    public final int f() {
        return this.g;
    }

    @Override
    public final int hashCode() {
        // Fields hash in declaration order with multiplier 31; a null CodingErrorAction adds 0 and
        // a boolean adds 1 or 0.
        byte result1 = 0;
        int result2 = (this.a?1:0);
        result2 = result2 * 31 + (this.b?1:0);
        result2 = result2 * 31 + (this.c != null?this.c.hashCode():0);
        result2 = result2 * 31 + (this.d != null?this.d.hashCode():result1);
        result2 = result2 * 31 + this.e;
        result2 = result2 * 31 + this.f;
        result2 = result2 * 31 + this.g;
        return result2;
    }

    @Override
    public final boolean equals(Object o) {
        // CodingErrorAction values compare by reference, which matches because that class's
        // standard actions are singleton constants.
        return !(o instanceof h)?false:(this.a != ((h)o).a?false:(this.b != ((h)o).b?false:(this.c != ((h)o).c?false:(this.d != ((h)o).d?false:(this.e != ((h)o).e?false:(this.g != ((h)o).g?false:this.f == ((h)o).f))))));
    }

    @Override
    public final Object clone() {
        return new h(this);
    }
}
