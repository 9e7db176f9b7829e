package com.garvivel.model

import com.garvivel.util.SimpleDate
import com.garvivel.model.types.Gender
import java.util.Locale
import java.util.TimeZone

/**
 * The uuid is handed to NamedItem. Of these fields, only birthDate may be null.
 */
class UserProfile2(uuid: String, val name: String, val gender: Gender, val birthDate: SimpleDate?, val locale: Locale, val timeZone: TimeZone) : NamedItem(uuid)
