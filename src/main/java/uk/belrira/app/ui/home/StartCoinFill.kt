/*
 * Sends the fixed "fill-start" string via coinCommand, the counterpart of stopCoinFill.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService

/** Sends the "fill-start" coin command. */
suspend fun startCoinFill(service: LocationSettingsService) {
    service.coinCommand("fill-start")
}
