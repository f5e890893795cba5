/*
 * Ends the placement location through setLocationEnd for the day currently held in state.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO

internal suspend fun endPlacementLocation(service: PlacementsService, dto: LocationDTO, day: MutableState<String>) {
    // The day is read once, when this is called.
    setLocationEnd(service = service, location = dto, day = day.value)
}
