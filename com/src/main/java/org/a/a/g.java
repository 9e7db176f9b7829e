/*
 * Configuration value with three int settings and a boolean, used to build a j over a
 * WritableByteChannel. a(channel) wraps the channel in a ChannelBufferOutput sized by the third
 * int, 8192 by default, and hands it with this object to j. equals and hashCode compare all four
 * fields, and clone copies them into a new instance.
 */
package org.a.a;

import java.nio.channels.WritableByteChannel;

import org.msgpack.core.buffer.ChannelBufferOutput;

public final class g implements Cloneable {
    private int a = 512;
    private int b = 8192;
    private int c = 8192;
    private boolean d = true;

    public g() {
    }

    private g(g copy) {
        this.a = copy.a;
        this.b = copy.b;
        this.c = copy.c;
        this.d = copy.d;
    }

    public final j a(WritableByteChannel writableByteChannel) {
        ChannelBufferOutput writableByteChannelImpl = new ChannelBufferOutput(writableByteChannel, this.c);
        return new j(writableByteChannelImpl, this);
    }

    public final int a() {
        return this.a;
    }

    public final int b() {
        return this.b;
    }

    public final boolean c() {
        return this.d;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the boolean counting as 1 or
        // 0.
        int result = this.a;
        result = result * 31 + this.b;
        result = result * 31 + this.c;
        result = result * 31 + (this.d?1:0);
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        return !(o instanceof g)?false:(this.a != ((g)o).a?false:(this.b != ((g)o).b?false:(this.c != ((g)o).c?false:this.d == ((g)o).d)));
    }

    @Override
    public final Object clone() {
        return new g(this);
    }
}
