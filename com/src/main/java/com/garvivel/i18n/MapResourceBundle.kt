/*
 * Backs a ResourceBundle with a map supplied by a subclass. Lookups, key checks and key
 * enumeration read that map first, and fall back to parent bundles through ResourceBundle and
 * through the recursion in containsKey.
 */
package com.garvivel.i18n

import java.util.Collections
import java.util.Enumeration
import java.util.ResourceBundle

abstract class MapResourceBundle : ResourceBundle() {
    protected abstract val table: Map<String, Any>

    override fun handleKeySet(): Set<String> {
        return table.keys
    }

    override fun containsKey(key: String): Boolean {
        if (table.containsKey(key)) {
            return true
        }

        val parent = parent
        return if (parent != null) parent.containsKey(key) else false
    }

    /**
     * Returning null for an absent key lets ResourceBundle.getObject go on to the parent bundle.
     */
    protected override fun handleGetObject(msgid: String): String? {
        return table[msgid] as String?
    }

    override fun getKeys(): Enumeration<String> {
        return Collections.enumeration<String>(keySet())
    }
}
