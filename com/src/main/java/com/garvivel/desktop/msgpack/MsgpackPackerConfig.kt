/*
 * Shared msgpack packer settings, set to the library defaults, used by MsgpackWriter.
 */
package com.garvivel.desktop.msgpack

import org.msgpack.core.MessagePack

val defaultPackerConfig: MessagePack.PackerConfig = MessagePack.DEFAULT_PACKER_CONFIG
