/*
 * The Shelly card of a location: every plug behind the location's boxes with its button label,
 * connection state and relay. In edit mode the relay can be switched and the button label picked
 * from a menu; one shared state names the device whose menu is open.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.ShellyDeviceDTO
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

/**
 * All data comes from the settings service; label changes go through LocationShellyMenuContent and
 * relay changes go through setShellyRelay.
 */
@Composable
internal fun LocationShellySection(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    // Relay calls launched in this scope are cancelled if the section leaves the composition.
    val scope = rememberCoroutineScope()
    // All rows share one id, so at most one menu is open at a time; opening another device's menu
    // replaces the id. It is a plain remember, so the open menu is not kept when the state is
    // recreated.
    val menuDeviceId = remember { mutableStateOf<String?>(null) }
    val devices = settings.shellyDevices
    LocationCardSection(title = "Shelly naprave") {
        if (devices.isEmpty()) {
            // "Nalagam …" shows only while loading and the site has not loaded yet. A reload after
            // the site has loaded shows the empty note instead.
            LocationMutedText(
                if (settings.isLoading && !settings.siteLoaded) "Nalagam …" else "Na tej lokaciji ni registriranih Shelly naprav.",
            )
            // This returns from the card's content lambda, so the card and its title still show.
            return@LocationCardSection
        }
        devices.forEachIndexed { index, device ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Green means the device reports online, orange offline, and gray that the state
                // is not known yet.
                StatusDot(
                    when (device.mqttOnline) {
                        true -> StatusColors.green
                        false -> StatusColors.orange
                        null -> StatusColors.gray
                    },
                )
                Column(Modifier.weight(1f)) {
                    Text(device.title, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        ShellyDeviceDTO.formatMac(device.macAddress),
                        style = MaterialTheme.typography.labelSmall,
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (editable) {
                    Box {
                        // The button is disabled while a "shelly:<id>" action is pending. The
                        // relay switch checks its own "relay:<id>" key, so a label change does not
                        // block the switch, and the reverse is also true.
                        TextButton(
                            onClick = { menuDeviceId.value = device.id },
                            enabled = !settings.isPending("shelly:${device.id}"),
                        ) {
                            // A null or empty label shows "Gumb".
                            Text(device.buttonLabel?.takeIf { it.isNotEmpty() } ?: "Gumb")
                            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                        }
                        DropdownMenu(
                            expanded = menuDeviceId.value == device.id,
                            onDismissRequest = { menuDeviceId.value = null },
                        ) {
                            // LocationShellyMenuContent receives the scope, the service, the
                            // device and the shared menu id.
                            LocationShellyMenuContent(scope, settings, device, menuDeviceId).Content(this)
                        }
                    }
                }
                // The relay state is unknown until the device reports it; it is shown as off.
                Switch(
                    checked = device.relayOn == true,
                    onCheckedChange = { on -> scope.launch { settings.setShellyRelay(device, on) } },
                    enabled = editable && !settings.isPending("relay:${device.id}"),
                )
            }
            // Dividers go only between rows, with none after the last one.
            if (index < devices.lastIndex) HorizontalDivider()
        }
    }
}
