/*
 * Checked exception that the JSON wrapper throws in place of org.json's JSONException.
 */
package com.garvivel.common.json

class JsonException(message: String?, cause: Throwable? = null) : Exception(message, cause)
