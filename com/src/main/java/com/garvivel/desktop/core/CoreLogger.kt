/*
 * Provides one shared SLF4J logger, named by the provider prefix plus core.
 */
package com.garvivel.desktop.core

import com.garvivel.util.LoggerProvider
import kotlin.jvm.JvmField
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@JvmField
val coreLogger: Logger = LoggerFactory.getLogger(LoggerProvider.prefix + "core")
