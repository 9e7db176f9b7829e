/*
 * Subclasses msgpack-core's MessageUnpacker so that string-versus-binary leniency, the handling of
 * malformed and unmappable strings, and string size limits come from a config object. These are
 * fixed once, at construction; all reads are otherwise msgpack-core's.
 */
package org.a.a;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.core.buffer.MessageBufferInput;

/**
 * The unpacker: msgpack-core's MessageUnpacker with the settings of h.
 */
public class n extends MessageUnpacker {
    public n(MessageBufferInput in, h config) {
        super(in, new MessagePack.UnpackerConfig()
                .withAllowReadingStringAsBinary(config.a())
                .withAllowReadingBinaryAsString(config.b())
                .withActionOnMalformedString(config.c())
                .withActionOnUnmappableString(config.d())
                .withStringSizeLimit(config.e())
                .withStringDecoderBufferSize(config.f()));
    }
}
