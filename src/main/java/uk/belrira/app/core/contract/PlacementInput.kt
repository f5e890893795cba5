/*
 * Holds a placement's venue, contact, arrangement, contract, box, status and schedule details, and
 * flattens them into one JSON object. Every property becomes its own key. Nullable strings go
 * through jsonString. Shares are encoded one by one with the supplied Json. The dates object is
 * spread into six top-level keys rather than nested.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

data class PlacementInput(
    var name: String,
    var city: String? = null,
    var address: String? = null,
    var country: String,
    var contactName: String? = null,
    var contactPhone: String? = null,
    var contactEmail: String? = null,

    var locationId: String? = null,

    var arrangedByUserId: String? = null,
    var arrangedByName: String? = null,
    var shares: List<PlacementShare> = emptyList(),

    var contractKind: String,
    var contractStatus: String,
    var fixedMonthlyEurCents: Int = 0,
    var contractNote: String? = null,

    var designName: String? = null,

    var boxId: String? = null,
    var status: String,
    var notes: String? = null,
    var dates: PlacementDates,
) {
    /**
     * The json argument is used only for the PlacementShare serializer; every other value is
     * wrapped directly in JsonPrimitive, with keys matching the property names.
     */
    fun toJson(json: Json): JsonObject = buildJsonObject {
            put("name", JsonPrimitive(name))
            put("city", jsonString(city))
            put("address", jsonString(address))
            put("country", JsonPrimitive(country))
            put("contactName", jsonString(contactName))
            put("contactPhone", jsonString(contactPhone))
            put("contactEmail", jsonString(contactEmail))
            put("locationId", jsonString(locationId))
            put("arrangedByUserId", jsonString(arrangedByUserId))
            put("arrangedByName", jsonString(arrangedByName))
            // The shares key is always written, as an empty array when the list is empty.
            put("shares", kotlinx.serialization.json.JsonArray(shares.map { json.encodeToJsonElement(PlacementShare.serializer(), it) }))
            put("contractKind", JsonPrimitive(contractKind))
            put("contractStatus", JsonPrimitive(contractStatus))
            // Written as a JSON number even at its default of 0, so the key is never omitted.
            put("fixedMonthlyEurCents", JsonPrimitive(fixedMonthlyEurCents))
            put("contractNote", jsonString(contractNote))
            put("designName", jsonString(designName))
            put("boxId", jsonString(boxId))
            put("status", JsonPrimitive(status))
            put("notes", jsonString(notes))
            // The six date keys from setupFrom to teardownTo sit at the top level, so the object
            // has no "dates" key.
            put("setupFrom", JsonPrimitive(dates.setupFrom))
            put("setupTo", JsonPrimitive(dates.setupTo))
            put("operatingFrom", JsonPrimitive(dates.operatingFrom))
            put("operatingTo", JsonPrimitive(dates.operatingTo))
            put("teardownFrom", JsonPrimitive(dates.teardownFrom))
            put("teardownTo", JsonPrimitive(dates.teardownTo))
        }
}
