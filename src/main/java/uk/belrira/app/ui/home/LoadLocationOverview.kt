/*
 * Asks the overview service to load data for the given location, identified by its id.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.contract.LocationDTO

internal suspend fun loadLocationOverview(
    overviewService: LocationOverviewService,
    location: LocationDTO,
) {
    overviewService.load(location.id)
}
