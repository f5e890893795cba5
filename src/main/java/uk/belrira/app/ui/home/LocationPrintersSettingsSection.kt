/*
 * The printers card of a location: the latest printer report (online state, age and remaining
 * media per printer) and the print settings stored on the location: how jobs are spread over the
 * printers, the highest number of prints per session and high-quality printing.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.jsonBool
import uk.belrira.app.core.contract.jsonInt
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.SectionSkeleton
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

@Composable
internal fun LocationPrintersSettingsSection(
    settings: LocationSettingsService,
    editable: Boolean,
    status: LocationPrinterStatus?,
    loading: Boolean,
) {
    val scope = rememberCoroutineScope()
    val location = settings.location
    LocationCardSection(title = "Tiskalniki") {
        when {
            loading -> SectionSkeleton(2)
            status == null -> LocationMutedText("Tiskalniki te lokacije še niso poročali.")
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    StatusDot(if (status.online) StatusColors.green else StatusColors.orange)
                    Text(
                        (if (status.online) "Povezan" else "Ni povezan") +
                            (DashboardFormatters.snapshotAge(status.reportedAt)?.let { " · poročilo $it" } ?: ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (status.printers.isEmpty()) {
                    LocationMutedText("Poročilo ne navaja nobenega tiskalnika.", useHint = true)
                }
                status.printers.forEach { PrinterLine(it) }
            }
        }
        HorizontalDivider()
        val routing = location.printRoutingMode ?: LocationSettingsCatalog.printRoutingModes[0].id
        val maxPrints = location.maxPrints ?: LocationSettingsCatalog.defaultMaxPrints
        if (!editable) {
            LocationValueRow("Razporejanje tiska", LocationSettingsCatalog.printRoutingLabel(routing))
            LocationValueRow("Največ kopij", maxPrints.toString())
            LocationValueRow("Visoka kakovost", if (location.printHighQuality == true) "Da" else "Ne")
            return@LocationCardSection
        }
        LocationMenuPickerRow(
            label = "Razporejanje tiska",
            options = LocationSettingsCatalog.printRoutingModes.map { LocationPickerOption(it.id, it.label) },
            selectedValue = routing,
            enabled = !settings.isPending("printRouting"),
            onValueSelected = { id ->
                scope.launch { settings.patch(locationPatch("printRoutingMode" to jsonString(id)), "printRouting") }
            },
        )
        // Input outside the catalog's range is refused with a notice instead of being sent.
        LocationCommitTextField(
            label = "Največ kopij",
            value = maxPrints.toString(),
            fallbackValue = LocationSettingsCatalog.defaultMaxPrints.toString(),
            keyboardType = KeyboardType.Number,
            enabled = !settings.isPending("maxPrints"),
            onCommit = { raw ->
                val next = LocationSettingsCatalog.normalizeMaxPrints(raw)
                if (next == null) {
                    settings.notice = Notice("Največje število kopij mora biti med 1 in 999.", true)
                } else {
                    scope.launch { settings.patch(locationPatch("maxPrints" to jsonInt(next)), "maxPrints") }
                }
            },
        )
        LocationSwitchRow(
            title = "Visoka kakovost tiska",
            checked = location.printHighQuality == true,
            enabled = !settings.isPending("printQuality"),
            onCheckedChange = { on ->
                scope.launch { settings.patch(locationPatch("printHighQuality" to jsonBool(on)), "printQuality") }
            },
        )
    }
}
