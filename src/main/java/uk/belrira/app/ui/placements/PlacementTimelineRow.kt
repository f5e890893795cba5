/*
 * Holds one row of the placement timeline: a titled entry with an optional subtitle, location and
 * operating history, plus its placements, team days and an active flag.
 */
package uk.belrira.app.ui.placements

import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationOperatingHistoryDTO
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementTeamDayDTO

internal data class PlacementTimelineRow(
    val id: String,
    val title: String,
    val subtitle: String?,
    val location: LocationDTO?,
    val placements: List<PlacementDTO>,
    val history: LocationOperatingHistoryDTO?,
    val teamDays: List<PlacementTeamDayDTO>,
    val isActive: Boolean,
)
