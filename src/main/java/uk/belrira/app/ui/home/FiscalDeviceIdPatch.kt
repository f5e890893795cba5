/*
 * Sends a single-field location patch that writes the new fiscalDeviceId as a JSON string. Unlike
 * the key patch, it leaves fiscalEnabled untouched.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

internal suspend fun patchFiscalDeviceId(
    service: LocationSettingsService,
    next: String,
) {
    val patch = locationPatch("fiscalDeviceId" to jsonString(next))
    service.patch(patch, "fiscalDevice")
}
