/*
 * Sends one location patch that sets the fiscal API key and fiscalEnabled together, so both fields
 * change in a single service call.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.jsonBool
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

internal suspend fun patchFiscalApiKey(
    service: LocationSettingsService,
    next: String,
    fields: LocationSettingsCatalog.FiscalFields,
    location: LocationDTO,
) {
    val patch = locationPatch(
        "fiscalApiKey" to jsonString(next),
        "fiscalEnabled" to jsonBool(fiscalEnabled(fields, location, next)),
    )
    service.patch(patch, "fiscalKey")
}

/**
 * Fiscalization runs only with a credential, whatever the country's provider: a blank one
 * switches it off, any other switches it on.
 */
@Suppress("UNUSED_PARAMETER")
internal fun fiscalEnabled(
    fields: LocationSettingsCatalog.FiscalFields,
    location: LocationDTO,
    next: String,
): Boolean = next.isNotBlank()
