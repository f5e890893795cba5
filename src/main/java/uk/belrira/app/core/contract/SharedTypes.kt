/*
 * Helper that builds JSON values from strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Null maps to JsonNull instead of being dropped, and every other string becomes a JsonPrimitive.
 */
fun jsonString(value: String?): JsonElement = value?.let { JsonPrimitive(it) } ?: JsonNull
