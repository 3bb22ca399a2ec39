// Stand-in for the uni-app x runtime, which no registry serves: the members that the module calls.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
    var context: Context? = null

    fun getAppContext(): Context? = context
}

open class UTSError(message: String) : Throwable(message)

class UTSRegExp(source: String, val flags: String) {
    /**
     * Flags other than g, such as i or m, are ignored here, unlike JavaScript RegExp.
     */
    val regex = Regex(source)
}

fun String.replace(pattern: UTSRegExp, replacement: String): String =
    if ("g" in pattern.flags) pattern.regex.replace(this, replacement)
    else pattern.regex.replaceFirst(this, replacement)

class UTSArray<T>(private val items: List<T>) {
    val length: Number get() = items.size

    fun filter(callback: (T) -> Boolean) = UTSArray(items.filter(callback))

    fun join(separator: String) = items.joinToString(separator)
}

fun <T> _uA(vararg items: T) = UTSArray(items.toList())

operator fun Number.compareTo(other: Number) = toDouble().compareTo(other.toDouble())

annotation class JsonNotNull

open class UTSObject
