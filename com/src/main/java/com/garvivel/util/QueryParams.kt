/*
 * Parses URL query strings into an ordered multimap of decoded names to values, and encodes them
 * again. Parsing splits on '&' and ';', decodes each name and value as UTF-8 and stores them
 * through addValue. toString encodes with '&', and equality and hashing are defined by that
 * encoded string.
 */
package com.garvivel.util

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.StringTokenizer

class QueryParams private constructor() {
    /**
     * Keeps insertion order, so the encoded form, and with it equality, depends on the order in
     * which names were first added.
     */
    private val params = LinkedHashMap<String, MutableList<String>>()

    fun getValues(name: String): List<String>? {
        return params[name]
    }

    override fun equals(obj: Any?): Boolean {
        if (obj === this) {
            return true
        } else {
            return if (obj !is QueryParams) false else this.toString() == obj.toString()
        }
    }

    override fun hashCode(): Int {
        return this.toString().hashCode()
    }

    override fun toString(): String {
        return encode(QuerySeparator.AMPERSAND)
    }

    /**
     * Writes one pair per stored value, and writes an empty value as the bare name without '='.
     * Example: {a:[1,2], b:[""]} encodes as a=1&a=2&b.
     */
    private fun encode(separator: QuerySeparator): String {
        val result = StringBuilder()

        for ((key, value) in params) {
            for (v in value) {
                if (AppUtils.isNotEmpty(result)) {
                    result.append(separator)
                }

                try {
                    result.append(URLEncoder.encode(key, "UTF-8"))
                    if (AppUtils.isNotEmpty(v)) {
                        result.append('=')
                        result.append(URLEncoder.encode(v, "UTF-8"))
                    }
                } catch (e: UnsupportedEncodingException) {
                    throw AssertionError(e)
                }
            }
        }

        return result.toString()
    }

    /**
     * With multiple set and a non-null value, appends to an existing list. A null value removes
     * the name. Every other case replaces the name's values with a list of one element.
     */
    private fun addValue(name: String, value: String?, multiple: Boolean) {
        if (multiple && value != null) {
            val values = params[name]
            if (values != null) {
                values.add(value!!)
                return
            }
        } else if (value == null) {
            params.remove(name)
            return
        }

        params[name] = mutableListOf(value!!)
    }

    companion object {
        private val SEPARATORS: String = QuerySeparator.AMPERSAND.toString() + "" + QuerySeparator.SEMICOLON

        /**
         * Uses multiple mode, so repeated names collect their values in order.
         */
        @JvmStatic
        fun parseQuery(query: CharSequence?): QueryParams = QueryParams().also { parseQuery(it, query, true) }

        @JvmStatic
        fun parseQuery(target: QueryParams, query: CharSequence?, multiple: Boolean) {
            // Values already in target are always kept, so the clearing branch below never runs.
            val keepExisting = true
            if (query != null) {
                val tokenizer = StringTokenizer(query.toString(), SEPARATORS)
                var names: MutableCollection<String>? = null
                while (tokenizer.hasMoreTokens()) {
                    val token = tokenizer.nextToken()
                    // A token without '=' passes a null value, which addValue treats as removal,
                    // so 'a=1&a' leaves no 'a'. In contrast, 'a=' stores an empty string.
                    val pos = token.indexOf('=')

                    try {
                        val name: String
                        var value: String?
                        if (pos == -1) {
                            name = token
                            value = null
                        } else {
                            name = token.substring(0, pos)
                            value = token.substring(pos + 1)
                        }

                        // URLDecoder turns '+' into a space and throws IllegalArgumentException on
                        // malformed percent escapes, which this catch does not handle.
                        val name0 = URLDecoder.decode(name, "UTF-8")
                        if (!keepExisting) {
                            if (names == null) {
                                names = HashSet<String>()
                            }

                            if (!names.contains(name0)) {
                                target.addValue(name0, null, false)
                            }

                            names.add(name0)
                        }

                        if (value != null) {
                            value = URLDecoder.decode(value, "UTF-8")
                        }

                        target.addValue(name0, value, true)
                    } catch (e: UnsupportedEncodingException) {
                        throw AssertionError(e)
                    }
                }
            }
        }
    }
}
