/*
 * Stores the picked section for a location through the service, keyed by the location's id.
 */
package uk.belrira.app.ui.placements

import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO

internal suspend fun saveLocationSection(service: PlacementsService, location: LocationDTO, picked: String?) {
    service.setLocationSection(location.id, picked)
}
