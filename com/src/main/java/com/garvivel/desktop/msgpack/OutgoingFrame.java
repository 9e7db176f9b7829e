/*
 * Immutable bundle of what one outgoing msgpack frame carries: a ByteBuffer, a handler that
 * receives a MsgpackWriter, the FrameFlags and a no-argument onClose callback. Every field is set
 * once in the constructor and only read back through getters, so the object has no behavior of its
 * own.
 */
package com.garvivel.desktop.msgpack;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class OutgoingFrame {
    private final ByteBuffer buffer;
    private final Function1<MsgpackWriter, Unit> handler;
    private final FrameFlags flags;
    private final Function0<Unit> onClose;

    /**
     * Returns the stored buffer reference itself, so writes through it show in the frame.
     */
    public final ByteBuffer getBuffer() {
        return this.buffer;
    }

    public final Function1<MsgpackWriter, Unit> getHandler() {
        return this.handler;
    }

    public final FrameFlags getFlags() {
        return this.flags;
    }

    public final Function0<Unit> getOnClose() {
        return this.onClose;
    }

    public OutgoingFrame(ByteBuffer buffer, Function1<? super MsgpackWriter, Unit> handler, FrameFlags flags, Function0<Unit> onClose) {
        this.buffer = buffer;
        // Unchecked cast; a handler for any supertype of MsgpackWriter still accepts every
        // MsgpackWriter.
        this.handler = (Function1<MsgpackWriter, Unit>) handler;
        this.flags = flags;
        this.onClose = onClose;
    }
}
