package uk.belrira.app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.CameraSettingPropertyDTO
import uk.belrira.app.core.contract.locationPatch

/**
 * True only when an override exists for item.id and differs from item.current; an entry equal to
 * current counts as not pending.
 */
private fun isPending(pending: Map<String, Int>, item: CameraSettingPropertyDTO): Boolean {
    val value = pending[item.id] ?: return false
    return value != item.current
}

// Updates the pending overrides and sends them as the camera settings patch; an empty set clears them.
private fun saveSetting(
    pending: Map<String, Int>,
    scope: CoroutineScope,
    service: LocationSettingsService,
    item: CameraSettingPropertyDTO,
    value: Int?,
) {
    // Works on a copy, so the caller's pending map is left unchanged.
    val next = pending.toMutableMap()
    if (value == null || value == item.current) {
        // Clearing an id that has no override returns early, so no patch is sent.
        if (!next.containsKey(item.id)) return
        next.remove(item.id)
    } else {
        // The same value already pending also returns without sending.
        if (next[item.id] == value) return
        next[item.id] = value
    }

    // For example, {"iso" to 400} becomes {"iso":400}, while an empty map sends JsonNull.
    val cameraSettings =
        if (next.isEmpty()) JsonNull
        else JsonObject(next.mapValues { JsonPrimitive(it.value) })

    // Launched in the caller's scope; nothing here waits for the result or handles a failure.
    scope.launch {
        service.patch(locationPatch("cameraSettings" to cameraSettings), "camera")
    }
}
