/*
 * Shows and edits a location's weekly operating schedule inside a card section. The service's
 * stored schedule is the source of truth. A remembered local copy mirrors it and is reset whenever
 * the stored value changes, and every edit builds a new schedule from that copy and passes it to
 * apply. In editable mode the card offers an on/off switch, one row per day, a copy-to-all action
 * and chips for the devices to switch off when the kiosk locks. Otherwise it lists the stored days
 * read-only, and all controls are disabled while the service reports "schedule" as pending.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationOperatingSchedule
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

/**
 * Short labels indexed by day position, Monday first; an index past six falls back to the long
 * weekday labels, then to an empty string.
 */
private val shortWeekdayLabels = listOf("Pon", "Tor", "Sre", "Čet", "Pet", "Sob", "Ned")

/**
 * editable picks between the editor and the read-only summary; service supplies the location, its
 * devices and the pending flag.
 */
@Composable
internal fun LocationScheduleSection(
    service: LocationSettingsService,
    editable: Boolean,
) {
    val scope = rememberCoroutineScope()
    val locationSchedule = service.location.operatingSchedule
    // A location with no saved schedule starts from the default, so the editor always has days to
    // render; remember keeps this copy across recompositions.
    var schedule by remember { mutableStateOf(locationSchedule ?: LocationOperatingSchedule.default) }
    var saveJob by remember { mutableStateOf<Job?>(null) }
    // When true, every control below is disabled, so no new edit can start while the schedule key
    // is pending.
    val isPending = service.isPending("schedule")

    // Keyed on the stored schedule: whenever it changes, the local copy is overwritten with it, or
    // with the default if it became null.
    LaunchedEffect(locationSchedule) {
        schedule = locationSchedule ?: LocationOperatingSchedule.default
    }

    // A missing schedule counts as operating, matching the text that the box runs whenever the
    // location is active.
    val operatingNow = locationSchedule?.isOperatingNow() ?: true
    // Derived from the local copy, so the chips reflect local edits; it is a set for the per-chip
    // membership test.
    val selectedOffOnLock = schedule.resolvedOffOnLockDeviceIds(service.shellyDevices).toSet()

    LocationCardSection(
        title = "Urnik delovanja",
        subtitle = if (locationSchedule?.enabled == true) {
            {
                StatusPill(
                    text = if (operatingNow) "Zdaj odprto" else "Zdaj zaprto",
                    color = if (operatingNow) StatusColors.green else StatusColors.gray,
                )
            }
        } else {
            null
        },
    ) {
        if (editable) {
            LocationSwitchRow(
                title = "Uporabi urnik delovanja",
                checked = schedule.enabled,
                enabled = !isPending,
                onCheckedChange = { checked ->
                    apply(schedule.copy(enabled = checked, days = schedule.days.map { it.copy() }))
                },
            )

            if (schedule.enabled) {
                schedule.days.forEachIndexed { index, day ->
                    ScheduleDayRow(
                        dayLabel = shortWeekdayLabels.getOrElse(index) {
                            LocationOperatingSchedule.weekdayLabels.getOrElse(index) { "" }
                        },
                        day = day,
                        enabled = !isPending,
                        onEnabledChange = { enabled ->
                            apply(withDay(index) { it.copy(enabled = enabled) })
                        },
                        onOpenChange = { open ->
                            apply(withDay(index) { it.copy(open = open) }, true)
                        },
                        onCloseChange = { close ->
                            apply(withDay(index) { it.copy(close = close) }, true)
                        },
                    )
                }
                TextButton(
                    onClick = {
                        // Copies the first day's settings to every day.
                        val firstDay = schedule.days[0]
                        apply(schedule.copy(days = schedule.days.map { firstDay.copy() }))
                    },
                    enabled = !isPending,
                ) {
                    Text("Kopiraj ponedeljek na vse dni")
                }

                Column(
                    modifier = Modifier.padding(top = 6.dp, bottom = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = "Ob zaklepu kioska ugasni",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // With no devices the chip row is replaced by a notice, so there is nothing to
                    // select.
                    if (service.shellyDevices.isEmpty()) {
                        Text(
                            text = "Na tej lokaciji ni registriranih Shelly naprav.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        Row(
                            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            service.shellyDevices.forEach { device ->
                                val selected = device.id in selectedOffOnLock
                                FilterChip(
                                    selected = selected,
                                    onClick = {
                                        val next = schedule.resolvedOffOnLockDeviceIds(service.shellyDevices)
                                            .toMutableList()
                                        if (next.contains(device.id)) {
                                            next.removeAll { it == device.id }
                                        } else {
                                            next.add(device.id)
                                        }
                                        apply(
                                            schedule.copy(
                                                days = schedule.days.map { it.copy() },
                                                offOnLock = next,
                                            ),
                                        )
                                    },
                                    label = { Text(device.title) },
                                    enabled = !isPending,
                                    leadingIcon = {
                                        if (selected) {
                                            Icon(Icons.Filled.Check, contentDescription = null)
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            } else {
                // The switch is off here; a null stored schedule means none was ever saved,
                // otherwise one exists but is disabled.
                LocationMutedText(
                    if (locationSchedule == null) {
                        "Urnik ni nastavljen — box deluje ves čas, ko je lokacija aktivna."
                    } else {
                        "Urnik je shranjen, a trenutno izklopljen."
                    },
                )
            }
        } else {
            // The read-only view uses only the stored schedule; the enabled == true check also
            // smart-casts it to non-null for the loop.
            if (locationSchedule?.enabled == true) {
                locationSchedule.days.forEachIndexed { index, day ->
                    LocationValueRow(
                        label = LocationOperatingSchedule.weekdayLabels.getOrElse(index) { "" },
                        value = if (day.enabled) "${day.open}–${day.close}" else "Zaprto",
                        minimalValue = !day.enabled,
                    )
                }
                // Keeps the order of the service's device list, and selected IDs with no matching
                // device are not shown.
                val lockDevices = service.shellyDevices.filter { it.id in selectedOffOnLock }
                Text(
                    text = if (lockDevices.isEmpty()) {
                        "Ob zaklepu kioska se Shelly naprave ne ugasnejo."
                    } else {
                        "Ob zaklepu kioska se ugasnejo: ${lockDevices.joinToString(", ") { it.title }}."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Covers both a missing schedule and a stored but disabled one.
                LocationMutedText("Urnik delovanja ni nastavljen. Box deluje ves čas, ko je lokacija aktivna.")
            }
        }
    }
}
