/*
 * Keeps a booth session's photo count as raw JSON so it can be read as a double however it was
 * sent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class BoothSessionSummaryFields(
    val photoCount: JsonElement? = null,
) {
    // Accepts the count as a JSON number or as a numeric string; anything else yields null.
    fun getPhotoCountValue(): Double? = runCatching {
        val element = photoCount ?: return@runCatching null
        // Arrays and objects throw here, and runCatching turns that into null.
        val primitive = element.jsonPrimitive
        // Trimming lets " 12 " still give 12.0.
        primitive.doubleOrNull ?: primitive.content.trim().toDoubleOrNull()
    }.getOrNull()
}
