package com.garvivel.desktop.dashboard

import com.garvivel.util.LoggerProvider
import java.util.ResourceBundle

val LOG = LoggerProvider.getLogger(LoggerProvider.prefix + "dashboard")

/**
 * The base name is the Dashboard package plus ".Messages", so getBundle can load that class
 * directly.
 */
val RSRC: ResourceBundle = ResourceBundle.getBundle(Dashboard::class.java.`package`.name + ".Messages")
