/*
 * Builds the dropdown entries that assign a button label to one Shelly device, holding the scope,
 * service and device that setLabel needs, plus the shared menu state that names the open menu.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.ShellyDeviceDTO

/**
 * menuDeviceId is state owned by the caller, and each click writes null to it before setLabel
 * runs.
 */
class LocationShellyMenuContent(
    private val scope: CoroutineScope,
    private val service: LocationSettingsService,
    private val device: ShellyDeviceDTO,
    private val menuDeviceId: MutableState<String?>) {

    // Menu entries for a Shelly device: one to clear its label, then one per available button label.
    // Picking an entry closes the menu and stores the choice.
    @Composable
    fun Content(dropdownMenu: ColumnScope) {
        // This entry passes null as the label, not an empty string.
        DropdownMenuItem(
            text = { Text("None") },
            onClick = {
                menuDeviceId.value = null
                setLabel(scope, service, device, null)
            })
        // Entries follow the order of ShellyDeviceDTO.buttonLabels, and if that list is empty,
        // only None is shown.
        for (label in ShellyDeviceDTO.buttonLabels) {
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    menuDeviceId.value = null
                    setLabel(scope, service, device, label)
                })
        }
    }
}

/**
 * Saves the picked button label of one device in the caller's scope; null clears the label.
 */
private fun setLabel(
    scope: CoroutineScope,
    service: LocationSettingsService,
    device: ShellyDeviceDTO,
    label: String?,
) {
    scope.launch { service.setShellyLabel(device, label) }
}
