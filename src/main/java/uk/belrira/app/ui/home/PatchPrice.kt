/*
 * Sends a one-field photoPrice patch, tagged "price".
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

/** PATCH photoPrice (an empty value clears it). */
suspend fun patchPrice(service: LocationSettingsService, trimmed: String) {
    // takeIf turns "" into null before jsonString. No trimming happens here, so a value like " "
    // stays non-null.
    val patch = locationPatch("photoPrice" to jsonString(trimmed.takeIf { it.isNotEmpty() }))
    service.patch(patch, "price")
}
