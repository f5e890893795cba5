/*
 * Sends a one-field country patch through the service, tagged "country". No message argument is
 * passed, unlike the box link.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

/** PATCH country, or `null` to clear it. */
suspend fun patchCountry(service: LocationSettingsService, next: String?) {
    val patch = locationPatch("country" to jsonString(next))
    service.patch(patch, "country")
}
