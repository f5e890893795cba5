/*
 * Carries upcoming setup and teardown placements; either list defaults to empty when omitted from
 * decoded input.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementUpcomingDTO(
    val setups: List<PlacementDTO> = emptyList(),
    val teardowns: List<PlacementDTO> = emptyList(),
)
