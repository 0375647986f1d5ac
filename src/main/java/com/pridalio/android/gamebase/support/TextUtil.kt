/*
 * Static text helpers for Java callers, each forwarding to the TextUtilsHelper object through
 * helper. All accept null: capitalize and stackTraceToString give an empty string, joinToString
 * gives null, and both checks count null as empty.
 */
package com.pridalio.android.gamebase.support

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

internal object TextUtil {
    @JvmStatic
    fun capitalize(str: String?): String {
        return helper.capitalize(str)
    }

    @JvmStatic
    fun stackTraceToString(e: Throwable?): String {
        return helper.stackTraceToString(e)
    }

    @JvmStatic
    fun joinToString(list: List<*>?): String? {
        return helper.joinToString(list)
    }

    @JvmStatic
    fun isBlankOrNull(str: String?): Boolean {
        return helper.isBlankOrNull(str)
    }

    @JvmStatic
    fun isEmptyOrNull(str: String?): Boolean {
        return helper.isEmptyOrNull(str)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    object TextUtilsHelper {
        /**
         * Returns the string with the first character changed to uppercase.
         * @param str Target character.
         * @return The capitalized string
         */
        fun capitalize(str: String?): String {
            // Null is mapped to "" rather than returned, so callers always get a String.
            if (str == null) return ""
            // Only a lowercase first character is changed: "abc" gives "Abc", while "Abc" comes
            // back as is.
            if (str.isNotEmpty() && str[0].isLowerCase()) {
                // Uppercasing one character can lengthen the string, for example "ß" becomes "SS".
                // "1abc" and "" are returned unchanged.
                return str.substring(0, 1).uppercase() + str.substring(1)
            }

            return str
        }

        /**
         * Returns the Exception stackTrace as String.
         * @param e Exception
         * @return StackTrace String. Returns an empty string if the Exception is null or it or one of its causes is java.net.UnknownHostException.
         */
        fun stackTraceToString(e: Throwable?): String {
            if (e == null) return ""

            // The walk starts at e itself, so e being an UnknownHostException also counts.
            var cause: Throwable? = e
            // Any UnknownHostException anywhere in the cause chain suppresses the whole trace, not
            // just that cause.
            while (cause != null) {
                if (cause is UnknownHostException) return ""
                cause = cause.cause
            }

            // The trace is printed through a PrintWriter into a StringWriter, and the flush pushes
            // buffered text into sw before it is read.
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            return sw.toString()
        }

        /**
         * Returns the list as a string enclosed in "[" and "]", or null if the list is null.
         */
        fun joinToString(list: List<*>?) =
            list?.let {
                // Example: [1, 2] gives "[1, 2]", and an empty list gives "[]".
                it.joinToString(prefix = "[", postfix = "]")
            }


        fun isBlankOrNull(str: String?): Boolean {
            // Whitespace-only text such as "  " counts as blank.
            return str == null || str.isBlank()
        }

        fun isEmptyOrNull(str: String?): Boolean {
            // Unlike isBlankOrNull, "  " is not empty here.
            return str == null || str.isEmpty()
        }
    }

    /**
     * The single TextUtilsHelper instance every static method above forwards to.
     */
    val helper = TextUtilsHelper
}
