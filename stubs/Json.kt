// Stand-in for the real backend (it can't be had here): small JSON helpers for the in-memory records,
// which are kept as plain JsonObjects shaped like the app's contract DTOs.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/** Turns Kotlin values (null, String, Number, Boolean, List, Map, JsonElement) into JSON. */
fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    else -> JsonPrimitive(value.toString())
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(linkedMapOf(*pairs.map { (k, v) -> k to toJson(v) }.toTypedArray()))

/** A copy with the given keys set (or replaced). */
fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(LinkedHashMap(this).apply { pairs.forEach { (k, v) -> put(k, toJson(v)) } })

/** A copy with every key of [patch] set, as a PATCH does. */
fun JsonObject.merge(patch: JsonObject): JsonObject = JsonObject(LinkedHashMap(this).apply { putAll(patch) })

fun JsonObject.without(vararg keys: String): JsonObject = JsonObject(filterKeys { it !in keys })

private fun JsonObject.prim(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }

fun JsonObject.str(key: String): String? = prim(key)?.content
fun JsonObject.int(key: String): Int? = prim(key)?.intOrNull
fun JsonObject.long(key: String): Long? = prim(key)?.longOrNull
fun JsonObject.dbl(key: String): Double? = prim(key)?.doubleOrNull
fun JsonObject.bool(key: String): Boolean? = prim(key)?.booleanOrNull
fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
fun JsonObject.arr(key: String): List<JsonElement> = (this[key] as? JsonArray) ?: emptyList()
fun JsonObject.objs(key: String): List<JsonObject> = arr(key).filterIsInstance<JsonObject>()
fun JsonObject.has(key: String): Boolean = containsKey(key)

/** A required text field of a request body, else 400 with [message]. */
fun JsonObject.need(key: String, message: String = "Manjka polje $key."): String =
    str(key)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, message)
