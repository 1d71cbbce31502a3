/*
 * Stand-in for DCloud's UTS runtime (io.dcloud.uts, served by no registry): the types and
 * functions a UTS module compiled to Kotlin calls.
 */
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** A map built from [key, value] pairs, as JS's new Map(entries). */
open class Map<K, V>(entries: UTSArray<UTSArray<Any?>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) {
            put(entry[0] as K, entry[1] as V)
        }
    }
}

/** A plain JS object. */
open class UTSJSONObject(fields: kotlin.collections.Map<String, Any?>) : LinkedHashMap<String, Any?>(fields)

/** A JS function handed to UTS; fnJS caches the Kotlin function made for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}
