/*
 * Sends the fixed "fill-stop" string via coinCommand, the counterpart of startCoinFill.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService

/** Sends the "fill-stop" coin command. */
suspend fun stopCoinFill(service: LocationSettingsService) {
    service.coinCommand("fill-stop")
}
