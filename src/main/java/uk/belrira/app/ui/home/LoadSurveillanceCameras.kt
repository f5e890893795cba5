/*
 * Triggers the surveillance cameras service's load, which needs no location or other argument.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.SurveillanceCamerasService

internal suspend fun loadSurveillanceCameras(
    camerasService: SurveillanceCamerasService,
) {
    camerasService.load()
}
