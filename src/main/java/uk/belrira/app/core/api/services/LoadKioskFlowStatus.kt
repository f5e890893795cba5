/*
 * Fetches the kiosk flow status of the service's current location, turning any request failure
 * into null.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.LocationKioskFlowStatusDTO

private suspend fun LocationSettingsService.loadKioskFlowStatus(): LocationKioskFlowStatusDTO? = runCatching {
    api.request(
        "GET",
        "locations/${location.id}/kiosk-flow/status",
        null,
        emptyMap(),
        true,
        LocationKioskFlowStatusDTO.serializer()
    )
}.getOrNull()
