/*
 * Starts camera loading and location loading as two sibling coroutines in the caller's scope, and
 * returns without waiting for either.
 */
package uk.belrira.app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.SalesService
import uk.belrira.app.core.api.services.SurveillanceCamerasService

/** Loads cameras and locations concurrently. */
internal fun CoroutineScope.reload(
    cameraService: SurveillanceCamerasService,
    salesService: SalesService,
) {
    // Neither launch waits for or orders the other.
    launch { cameraService.load() }
    launch { salesService.loadLocations() }
}
