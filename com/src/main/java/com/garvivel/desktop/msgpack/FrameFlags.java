/*
 * Holds the three bits of a message frame's flag byte in one shared int, with a getter and a
 * setter for each bit. getFlags returns the whole value; for example, with body and chunked set it
 * is 5.
 */
package com.garvivel.desktop.msgpack;

import kotlin._Assertions;

public final class FrameFlags {
    /**
     * Bit 1 marks a body, bit 2 no response and bit 4 chunked; the other bits are never changed by
     * the setters.
     */
    private int flags;

    public final int getFlags() {
        return this.flags;
    }

    public FrameFlags(int flags) {
        this.flags = flags;
        // The 0..255 range is checked only when Kotlin assertions are enabled.
        if (_Assertions.ENABLED && !(this.flags >= 0 && this.flags <= 255)) {
            throw new AssertionError("unsupported flags value");
        }
    }

    // Kotlin default-argument constructor
    public FrameFlags(int flags, int mask) {
        // Both arguments are ignored; flags always start at 0.
        this(0);
    }

    /**
     * True when any bit of mask is set; each caller passes a single bit.
     */
    private final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * Sets or clears only the bits in mask, e.g. flags 5 with mask 4 cleared gives 1.
     */
    private final void setFlag(int mask, boolean value) {
        if(value) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }

    }

    public final boolean isWithBody() {
        return this.hasFlag(1);
    }

    /**
     * Changing one flag leaves the other two bits as they were.
     */
    public final void setWithBody(boolean value) {
        this.setFlag(1, value);
    }

    public final boolean isNoResponse() {
        return this.hasFlag(2);
    }

    public final void setNoResponse(boolean value) {
        this.setFlag(2, value);
    }

    public final boolean isChunked() {
        return this.hasFlag(4);
    }

    public final void setChunked(boolean value) {
        this.setFlag(4, value);
    }

    /**
     * Starts with all flags clear through the two-argument constructor.
     */
    public FrameFlags() {
        this(0, 1);
    }
}
