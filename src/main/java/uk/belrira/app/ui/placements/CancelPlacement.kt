/*
 * Cancels a placement through the service with the given reason, which may be empty.
 */
package uk.belrira.app.ui.placements

import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO

internal suspend fun cancelPlacement(
    service: PlacementsService,
    placement: PlacementDTO,
    reason: String,
) {
    service.cancel(placement, reason)
}
