/*
 * Names a host and lists the system users found on it.
 */
package com.garvivel.desktop.license

class HostInfo(val hostName: String, val users: List<SystemUser>)
