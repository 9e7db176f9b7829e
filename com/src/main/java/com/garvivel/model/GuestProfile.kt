/*
 * A profile identified only by the uuid passed to NamedItem.
 */
package com.garvivel.model

class GuestProfile(uuid:String) : NamedItem(uuid)
