/*
 * A named profile pairing a uuid with a locale and a time zone.
 */
package com.garvivel.model

import java.util.Locale
import java.util.TimeZone

class LocaleProfile(uuid: String, val name: String, val locale: Locale, val timeZone: TimeZone): NamedItem(uuid)
