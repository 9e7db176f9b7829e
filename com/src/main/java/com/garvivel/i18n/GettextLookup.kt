/*
 * Translates a message id through a ResourceBundle and returns the id itself when no entry exists.
 * The same lookup is offered as an extension and as a static call named translateIn for Java.
 */
package com.garvivel.i18n

import com.garvivel.util.LoggerProvider
import java.util.MissingResourceException
import java.util.ResourceBundle

/**
 * Alternative for GNU Gettext implementation.
 * Just look up for translation.
 */
object GettextLookup {
    private val log = LoggerProvider.getLogger("gnu.gettext")

    /**
     * getObject searches the parent chain too, so null means no bundle in the chain has the key.
     */
    private fun lookupString(bundle: ResourceBundle, msgid: String): String? {
        try {
            return bundle.getObject(msgid) as String
        } catch (e: MissingResourceException) {
            return null
        }
    }

    @JvmStatic
    fun ResourceBundle.translate(msgid: String): String {
        return lookupString(this, msgid) ?: msgid
    }

    @JvmStatic
    @JvmName("translateIn")
    fun translate(bundle: ResourceBundle, msgid: String): String = bundle.translate(msgid)
}
