/*
 * Sends a one-field hasSurveillanceCamera patch through the service, tagged "surveillance".
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonBool
import uk.belrira.app.core.contract.locationPatch

/** PATCH hasSurveillanceCamera. */
suspend fun patchSurveillance(service: LocationSettingsService, next: Boolean) {
    // Uses jsonBool because next is a non-null Boolean.
    val patch = locationPatch("hasSurveillanceCamera" to jsonBool(next))
    service.patch(patch, "surveillance")
}
