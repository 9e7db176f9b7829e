/*
 * Subclasses msgpack-core's MessagePacker so that the writer's string and flush behaviour comes
 * from a config object and is fixed once, at construction.
 */
package org.a.a;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.buffer.MessageBufferOutput;

/**
 * The packer: msgpack-core's MessagePacker with the settings of g.
 */
public class j extends MessagePacker {
    public j(MessageBufferOutput out, g config) {
        super(out, new MessagePack.PackerConfig()
                .withSmallStringOptimizationThreshold(config.a())
                .withBufferFlushThreshold(config.b())
                .withStr8FormatSupport(config.c()));
    }
}
