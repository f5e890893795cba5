/*
 * Loads location settings, passing the screen's editable flag to the service unchanged.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService

internal suspend fun loadLocationSettings(
    settingsService: LocationSettingsService,
    editable: Boolean,
) {
    settingsService.load(editable)
}
