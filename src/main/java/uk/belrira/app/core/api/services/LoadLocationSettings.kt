/*
 * Launches each settings load as its own child coroutine, so the loads run concurrently and this
 * returns without awaiting them.
 */
package uk.belrira.app.core.api.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadLocationSettings(service: LocationSettingsService, editable: Boolean) {
    launch { service.loadBoxes() }
    launch { service.loadCameras() }
    launch { service.loadPrograms() }
    launch { service.loadMediaPacks() }
    launch { service.loadFlows() }
    // Directory and Wi-Fi load only for editable settings.
    if (editable) {
        launch { service.loadDirectory() }
        launch { service.loadWifi() }
    }
    if (service.hasCoinAcceptor) launch { service.loadCoinAcceptors() }
}
