package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * A placement plan for a location, covering the period [from]..[to].
 * [kind] defaults to "operate"; the box fields are optional.
 */
@Serializable
data class PlacementPlanDTO(
    val id: String,
    val locationId: String,
    val locationName: String = "",
    val kind: String = "operate",
    val from: String,
    val to: String,
    val boxId: String? = null,
    val boxSerialNumber: String? = null,
    val createdByName: String? = null,
    val createdAt: String = ""
)
