/*
 * Passes the keep-alive flag straight to the service without building a location patch.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService

/** Turns kiosk keep-alive on or off. */
suspend fun setKioskKeepAlive(service: LocationSettingsService, enabled: Boolean) {
    service.setKioskKeepAlive(enabled)
}
