/*
 * Edits a location's weekly operating schedule in Compose. apply writes each edit to local state
 * at once, cancels the save still pending in jobState, and launches persist, optionally after a
 * delay. persist skips incomplete or unchanged schedules before patching the service. withDay
 * builds the next schedule by changing one day, and ScheduleDayRow shows one day's switch, label
 * and time chips.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationDaySchedule
import uk.belrira.app.core.contract.LocationOperatingSchedule
import uk.belrira.app.core.contract.locationPatch

// Saves the schedule unless an enabled day is missing a time or nothing changed.
private suspend fun persist(
    service: LocationSettingsService,
    next: LocationOperatingSchedule,
) {
    // One enabled day with a blank open or close time blocks the whole save, yet apply has already
    // put the edit in local state, so the screen keeps showing it.
    if (next.days.any { it.enabled && (it.open.isEmpty() || it.close.isEmpty()) }) return
    // Device ids are resolved against service.shellyDevices before the comparison, so the check
    // below and the patch both use the same resolved list.
    val normalized = next.copy(
        days = next.days.map { it.copy() },
        offOnLockDeviceIds = next.resolvedOffOnLockDeviceIds(service.shellyDevices),
    )
    val current = service.location.operatingSchedule
    if (current != null && current == normalized) return
    // With no stored schedule, an edit that lands back on the default sends nothing.
    if (current == null && normalized == LocationOperatingSchedule.default) return
    service.patch(locationPatch("operatingSchedule" to normalized.jsonValue), "schedule")
}

// Updates the local state at once and replaces any pending save; with debounce the save waits 700 ms.
private fun apply(
    scope: CoroutineScope,
    scheduleState: MutableState<LocationOperatingSchedule>,
    jobState: MutableState<Job?>,
    service: LocationSettingsService,
    next: LocationOperatingSchedule,
    debounce: Boolean = false,
) {
    scheduleState.value = next
    // Cancelling first means only the newest edit is saved. With debounce, edits at 0 ms and 400
    // ms leave one save of the second edit, near 1100 ms.
    jobState.value?.cancel()
    jobState.value = scope.launch {
        if (debounce) delay(700L)
        persist(service, next)
    }
}

/**
 * Only the entry at index goes through transform and the others are copied. An index out of range
 * returns every day unchanged, and the caller must still pass the result to apply.
 */
private fun withDay(
    scheduleState: MutableState<LocationOperatingSchedule>,
    index: Int,
    transform: (LocationDaySchedule) -> LocationDaySchedule,
): LocationOperatingSchedule =
    scheduleState.value.copy(
        days = scheduleState.value.days.mapIndexed { i, day ->
            if (i == index) transform(day) else day.copy()
        },
    )

@Composable
private fun ScheduleDayRow(
    label: String,
    day: LocationDaySchedule,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
    onOpen: (String) -> Unit,
    onClose: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Switch(
            checked = day.enabled,
            onCheckedChange = onToggle,
            modifier = Modifier.scale(0.8f),
            enabled = enabled,
        )
        // The minimum width keeps the short labels aligned, and the colour dims when the day is
        // off.
        Text(
            label,
            modifier = Modifier.widthIn(min = 34.dp),
            color = if (day.enabled) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.weight(1f))
        // A time chip can be edited only when the row and the day are both enabled.
        ScheduleTimeChip("Od", day.open, enabled && day.enabled, onOpen)
        Text("\u2013", color = MaterialTheme.colorScheme.onSurfaceVariant)
        ScheduleTimeChip("Do", day.close, enabled && day.enabled, onClose)
    }
}
