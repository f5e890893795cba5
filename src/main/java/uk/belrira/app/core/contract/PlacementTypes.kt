/*
 * Builds the JSON body for a placement cancellation, with the given reason under the "reason" key.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject

fun placementCancelBody(reason: String): JsonElement = buildJsonObject {
    put("reason", jsonString(reason))
}
