package com.garvivel.model

import com.garvivel.util.SimpleDate
import com.garvivel.model.types.Gender
import java.util.Locale
import java.util.TimeZone

/**
 * The uuid is handed to NamedItem. Of these fields, only region may be null.
 */
class UserProfile2(uuid: String, val name2: String, val gender: Gender, val region: SimpleDate?, val locale: Locale, val timeZone: TimeZone) : NamedItem(uuid)
