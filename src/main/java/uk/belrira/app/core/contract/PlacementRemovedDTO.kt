package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** Payload naming a removed placement by its id. */
@Serializable
data class PlacementRemovedDTO(val id: String)
