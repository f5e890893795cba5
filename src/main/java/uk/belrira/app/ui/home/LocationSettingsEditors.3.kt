/*
 * Shows a location's camera settings card, built from a LocationSettingsService that supplies both
 * the camera's latest report and the location's desired values. Reported properties are bucketed
 * into catalog groups, and each one becomes a CameraSettingRow that receives its desired value,
 * pending flag and rejection reason. Setting a value is passed to LocationCameraSettingsSectionSet
 * through a remembered callback that captures a coroutine scope. Desired values with no matching
 * reported property are listed separately at the end.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.CameraSettingsCatalog
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.StatusPill

// Renders the camera settings section: camera identity, the auto-exposure label, and the
// grouped rows of editable camera properties.
@Composable
fun LocationCameraSettingsSection(
    service: LocationSettingsService,
    editable: Boolean,
) {
    // The scope lives as long as this composable's place in the composition and is handed to every
    // row's set callback, so any work the callback launches runs in it.
    val scope = rememberCoroutineScope()
    val camera = service.camera
    val report = camera?.settings
    // A missing desired map counts as empty, which leaves every row with no desired value and no
    // orphans.
    val desired = service.location.cameraSettings ?: emptyMap()
    val properties = report?.properties ?: emptyList()
    // Catalog groups in catalog order; properties without a group fall under "other".
    val groups = CameraSettingsCatalog.groups.mapNotNull { group ->
        val items = properties.filter { (it.group ?: "other") == group }
        // Groups follow catalog order, and empty groups are skipped. A property whose group, or
        // "other" when it has none, is not a catalog group is never rendered.
        if (items.isEmpty()) null else group to items
    }
    // Desired values for properties the reporting camera does not offer.
    val orphans = if (report != null && desired.isNotEmpty()) {
        // Example: the camera offers iso and shutter, and the desired keys are wb, iso and
        // aperture. The orphans are then aperture and wb, sorted by name.
        val offered = report.properties.map { it.id }.toSet()
        desired.keys.filter { it !in offered }.sorted()
    } else {
        emptyList()
    }
    // The first matching branch wins. A load still running with no camera yet is therefore
    // reported before the plain no-camera case. A null result means there are properties to show.
    val emptyText = when {
        service.isLoading && camera == null -> "Nalagam \u2026"
        camera == null -> "Na tej lokaciji se \u0161e ni javil noben fotoaparat."
        report == null -> "Avtomat \u0161e ni poslal nastavitev kamere (potrebna je novej\u0161a razli\u010dica Vending App)."
        report.properties.isEmpty() -> "Kamera ob zadnjem poro\u010dilu ni bila priklopljena."
        else -> null
    }

    // The hint is shown only when a camera is known.
    LocationCardSection(
        title = "Fotoaparat",
        hint = if (camera != null) {
            "Sprememba gre takoj na avtomat kot enkratni ukaz; ko jo kamera javi, polje ka\u017ee njeno stanje. Kolesce na\u010dina na kameri dolo\u010da, katere nastavitve so dovoljene."
        } else {
            null
        },
    ) {
        if (camera != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A model name that is blank after trimming falls back to a placeholder label.
                Text(
                    text = camera.cameraModel.trim().ifEmpty { "Neznano" },
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = camera.cameraSerial,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The auto-exposure pill appears only when the report carries a non-empty label.
                val aeMode = report?.aeModeLabel
                if (!aeMode.isNullOrEmpty()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(
                            Icons.Default.Tune,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        StatusPill(
                            text = aeMode,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // The age line is omitted whenever snapshotAge returns null for the settings
            // timestamp.
            DashboardFormatters.snapshotAge(camera.settingsAt)?.let { age ->
                Text(
                    text = "Poro\u010dilo $age",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The explanatory text and the group rows are not exclusive. When the report has
        // properties, emptyText is null and only the rows render.
        emptyText?.let { LocationMutedText(it) }
        for ((group, items) in groups) {
            Row(
                modifier = Modifier.padding(top = 10.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(
                    cameraGroupIcon(group),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = CameraSettingsCatalog.groupLabel(group).uppercase(Locale.ROOT),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            for (property in items) {
                // The lambda is rebuilt only when desired, scope, service or the property changes,
                // so recompositions otherwise hand the row the same callback instance.
                val onSet = remember(desired, scope, service, property) {
                    { value: Int? ->
                        LocationCameraSettingsSectionSet(desired, scope, service, property, value)
                    }
                }
                // The rejection reason is looked up by property id in the report. Editing is
                // disabled for all rows while the service has a "camera" operation pending, even
                // when the section is otherwise editable.
                CameraSettingRow(
                    property,
                    desired[property.id],
                    LocationCameraSettingsSectionIsPending(desired, property),
                    report?.rejected?.get(property.id),
                    editable && !service.isPending("camera"),
                    onSet,
                )
            }
        }
        // The ids of desired values the camera does not offer are joined with commas, so they stay
        // visible even though no row exists to edit them.
        if (orphans.isNotEmpty()) {
            Text(
                text = "Odprti ukazi za lastnosti, ki jih ta kamera ne ponuja: ${orphans.joinToString(", ")}.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
