/*
 * Shared msgpack unpacker settings, set to the library defaults, used by MsgpackReader.
 */
package com.garvivel.desktop.msgpack

import org.msgpack.core.MessagePack

internal val defaultUnpackerConfig: MessagePack.UnpackerConfig = MessagePack.DEFAULT_UNPACKER_CONFIG
