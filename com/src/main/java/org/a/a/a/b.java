package org.a.a.a;

import java.nio.channels.WritableByteChannel;

import org.msgpack.core.buffer.ChannelBufferOutput;

/**
 * The channel output: msgpack-core's ChannelBufferOutput.
 */
public class b extends ChannelBufferOutput {
    public b(WritableByteChannel channel, int bufferSize) {
        super(channel, bufferSize);
    }
}
