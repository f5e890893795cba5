package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Operating history of a placement, with one entry per location.
 */
@Serializable
data class PlacementOperatingHistoryDTO(
    val today: String,
    val throughYear: Int,
    val maxGapDays: Int = 0,
    val generatedAt: String = "",
    val locations: List<LocationOperatingHistoryDTO> = emptyList(),
)
