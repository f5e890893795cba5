/*
 * Sends a one-field boxId patch through the service, tagged "box", with a message chosen by
 * whether nextId is null.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

/**
 * PATCH boxId with a real box id to link, or null to unlink.
 */
suspend fun patchBoxLink(service: LocationSettingsService, nextId: String?) {
    val patch = locationPatch("boxId" to jsonString(nextId))
    // The null check mirrors the payload, where null means unlink.
    service.patch(
        patch,
        "box",
        if (nextId == null) "Povezava z boxom odstranjena." else "Box povezan.",
    )
}
