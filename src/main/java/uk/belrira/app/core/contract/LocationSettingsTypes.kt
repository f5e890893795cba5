/*
 * Wraps Kotlin values as kotlinx JSON elements and gathers named pairs into a JsonObject patch.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Built with mapOf, so if two pairs share a key the later one wins.
 */
fun locationPatch(vararg pairs: Pair<String, JsonElement>): JsonObject = JsonObject(mapOf(*pairs))
fun jsonBool(value: Boolean): JsonElement = JsonPrimitive(value)
fun jsonInt(value: Int): JsonElement = JsonPrimitive(value)
fun jsonDouble(value: Double): JsonElement = JsonPrimitive(value)
fun jsonStrings(values: List<String>): JsonElement = JsonArray(values.map(::JsonPrimitive))
