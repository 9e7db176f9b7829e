package org.a.a.a;

import java.nio.channels.ReadableByteChannel;

import org.msgpack.core.buffer.ChannelBufferInput;

/**
 * The channel input: msgpack-core's ChannelBufferInput.
 */
public class a_2 extends ChannelBufferInput {
    public a_2(ReadableByteChannel channel, int bufferSize) {
        super(channel, bufferSize);
    }
}
