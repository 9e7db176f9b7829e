/*
 * Holds the email, password and locale used to log in.
 */
package com.garvivel.desktop.license

import java.util.Locale

class LoginCredentials(val email: String, val password: String, val locale: Locale)
