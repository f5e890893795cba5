/*
 * Asks the locations service to load, suspending until that call returns.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationsService

internal suspend fun loadLocations(locationsService: LocationsService) {
    locationsService.load()
}
