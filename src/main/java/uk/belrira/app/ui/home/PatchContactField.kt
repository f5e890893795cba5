/*
 * Sends a one-field patch keyed by the caller's field name, which is also used as the service tag.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

/**
 * Patch one contact selector on the location. The value is either a
 * contact id or null for "None".
 */
suspend fun patchContactField(service: LocationSettingsService, field: String, nextId: String?) {
    // A null nextId, the "None" choice, reaches jsonString as null.
    val patch = locationPatch(field to jsonString(nextId))
    service.patch(patch, field)
}
