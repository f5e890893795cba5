/*
 * Asks the photo service for recent booth photos of a location, passing its id and 6.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.BoothPhotosService
import uk.belrira.app.core.contract.LocationDTO

internal suspend fun loadLocationPhotos(
    photoService: BoothPhotosService,
    location: LocationDTO,
) {
    photoService.loadRecent(location.id, 6)
}
