/*
 * Renders the language editor for one location as Compose UI, reading the list from
 * service.location.languages through LocationSettingsCatalog.normalizeLanguages on every
 * recomposition rather than keeping a local copy. From that list it derives the set of selected
 * codes and the catalog languages still unused. Every add, reorder or remove action builds a new
 * ordered list and hands it, with the current list and a composition-bound coroutine scope, to
 * persistLanguages or the move helpers. The only local state is whether the add menu is open, and
 * all editing controls are disabled while the service reports a pending save for the languages
 * field.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.CenterFocusWeak
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Exposure
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.contract.CameraSettingPropertyDTO
import uk.belrira.app.core.contract.CameraSettingsCatalog
import uk.belrira.app.core.contract.LocationDaySchedule
import uk.belrira.app.core.contract.LocationOperatingSchedule
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.LocationWifiNetworkDTO
import uk.belrira.app.core.contract.jsonStrings
import uk.belrira.app.core.contract.locationPatch
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

// Lists the chosen languages with their reorder and remove controls, and offers unused ones in a menu.
@Composable
internal fun LocationLanguagesRows(
    service: LocationSettingsService,
    editable: Boolean
) {
    // This scope is cancelled when the composable leaves the composition, and it is passed to
    // every save helper so that work started from click callbacks has a scope to launch in.
    val coroutineScope = rememberCoroutineScope()
    // Order matters here: each position drives the row number shown and whether the up and down
    // buttons are enabled.
    val selectedLanguages = LocationSettingsCatalog.normalizeLanguages(service.location.languages)
    // A set gives constant-time membership checks in the filter below; with a selection of [sl,
    // en], the catalog entries sl and en are left out of the menu.
    val selectedCodes = selectedLanguages.toSet()
    val availableLanguages = LocationSettingsCatalog.languages.filterNot { selectedCodes.contains(it.code) }
    // One flag covers the whole field, so while it is true every add, move and remove button below
    // is disabled together.
    val savingField = service.isPending("languages")
    // It is remembered so the menu stays open across recompositions caused by service updates, and
    // it is set back to false on dismiss and on every pick.
    val menuExpanded = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count reflects the normalized list, so it always matches the number of rows drawn
        // below.
        Text(
            "Jeziki (${selectedLanguages.size})",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium
        )
        // The add control is dropped entirely in read-only mode, or once every catalog language is
        // already chosen, so the menu is never empty.
        if (editable && availableLanguages.isNotEmpty()) {
            // The Box gives the DropdownMenu a parent, so the menu opens next to the button.
            Box(contentAlignment = Alignment.TopStart) {
                TextButton(
                    enabled = !savingField,
                    onClick = { menuExpanded.value = true }
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text("Dodaj")
                }
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = { menuExpanded.value = false }
                ) {
                    // A picked language is appended at the end; for example, [sl, en] plus de
                    // becomes [sl, en, de], and de shows as row 3. The menu is closed before the
                    // save is requested.
                    availableLanguages.forEach { language ->
                        DropdownMenuItem(
                            text = {
                                Column {
                                    Text(language.label, style = MaterialTheme.typography.bodySmall)
                                    Text(
                                        language.country,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            },
                            onClick = {
                                menuExpanded.value = false
                                persistLanguages(
                                    settings = service,
                                    current = selectedLanguages,
                                    scope = coroutineScope,
                                    next = selectedLanguages + language.code
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    // Rows are numbered from 1, in the stored order of the normalized list.
    selectedLanguages.forEachIndexed { index, code ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "${index + 1}.",
                modifier = Modifier.width(22.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                LocationSettingsCatalog.languageLabel(code),
                style = MaterialTheme.typography.bodyMedium
            )
            // Locale.ROOT keeps the upper-casing independent of the device locale, for instance
            // under a Turkish locale where i would otherwise map to a dotted capital.
            Text(
                code.uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall
            )
            // The weighted spacer pushes the reorder and remove buttons to the right edge of the
            // row.
            Spacer(Modifier.weight(1f))
            if (editable) {
                // The first row cannot move up. With a single language, both arrows are disabled.
                IconButton(
                    enabled = index > 0 && !savingField,
                    onClick = {
                        moveLanguageUp(
                            id = code,
                            current = selectedLanguages,
                            settings = service,
                            scope = coroutineScope
                        )
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.KeyboardArrowUp,
                        contentDescription = "Premakni ${LocationSettingsCatalog.languageLabel(code)} gor"
                    )
                }
                // The last row cannot move down, because lastIndex is size minus one.
                IconButton(
                    enabled = index < selectedLanguages.lastIndex && !savingField,
                    onClick = {
                        moveLanguageDown(
                            id = code,
                            current = selectedLanguages,
                            settings = service,
                            scope = coroutineScope
                        )
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.KeyboardArrowDown,
                        contentDescription = "Premakni ${LocationSettingsCatalog.languageLabel(code)} dol"
                    )
                }
                // Removal is offered only while two or more languages remain, so this screen can
                // never save an empty list.
                if (selectedLanguages.size > 1) {
                    // filterNot keeps the order of the remaining entries; for example, removing en
                    // from [sl, en, de] saves [sl, de].
                    IconButton(
                        enabled = !savingField,
                        onClick = {
                            persistLanguages(
                                settings = service,
                                current = selectedLanguages,
                                scope = coroutineScope,
                                next = selectedLanguages.filterNot { it == code }
                            )
                        },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Odstrani")
                    }
                }
            }
        }
    }
}

/*
 * Reorders and saves a location's language list, and maps camera setting groups and property ids
 * to Material icons. The up and down helpers swap a language with its neighbour in a copy of the
 * current list. They pass the result to persistLanguages, which refuses an empty list and
 * normalizes the list through LocationSettingsCatalog. It then launches a patch of the "languages"
 * field in the given coroutine scope, but only when the normalized list differs from the current
 * one. The icon lookups are plain string matches with a fallback.
 */
private fun readStateFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun persistLanguages(
    settings: LocationSettingsService,
    current: List<String>,
    scope: CoroutineScope,
    next: List<String>,
) {
    // An empty list is refused with a notice instead of being sent, so this path never stores an
    // empty language list.
    if (next.isEmpty()) {
        settings.notice = Notice("Izberi vsaj en jezik.", true)
        return
    }
    val normalized = LocationSettingsCatalog.normalizeLanguages(next)
    // The normalized list is compared rather than the raw input, so a change that normalization
    // undoes, or a no-op reorder, sends no patch.
    if (normalized == current) return
    scope.launch { settings.patch(locationPatch("languages" to jsonStrings(normalized)), "languages") }
}

private fun moveLanguageUp(
    id: String,
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
) = moveLanguage(current, settings, scope, id, -1)

private fun moveLanguageDown(
    id: String,
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
) = moveLanguage(current, settings, scope, id, 1)

/**
 * Works on a copy and swaps the entry with the one delta places away; for example ["en","sl","de"]
 * with "sl" and delta -1 becomes ["sl","en","de"].
 */
private fun moveLanguage(
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
    id: String,
    delta: Int,
) {
    val next = current.toMutableList()
    val index = next.indexOf(id)
    // An id absent from the list gives index -1 and nothing is saved.
    if (index < 0) return
    val target = index + delta
    // Moving the first entry up gives target -1 and moving the last down gives target size; both
    // are out of range and return without saving.
    if (target !in 0 until next.size) return
    val moved = next[index]
    next[index] = next[target]
    next[target] = moved
    persistLanguages(settings, current, scope, next)
}

/**
 * Any group other than the three listed gets the generic settings icon.
 */
private fun cameraGroupIcon(group: String): ImageVector = when (group) {
    "image" -> Icons.Default.Image
    "focus" -> Icons.Default.CenterFocusStrong
    "exposure" -> Icons.Default.WbSunny
    else -> Icons.Default.Settings
}

/**
 * Ids without a dedicated icon yield null, leaving the caller to choose what to draw.
 */
private fun cameraPropertyIcon(id: String): ImageVector? = when (id) {
    "afMode" -> Icons.Default.CenterFocusStrong
    "driveMode" -> Icons.Default.CameraAlt
    "whiteBalance" -> Icons.Default.Thermostat
    "exposureCompensation" -> Icons.Default.Exposure
    "pictureStyle" -> Icons.Default.Palette
    "evfAfMode" -> Icons.Default.CenterFocusWeak
    "meteringMode" -> Icons.Default.Speed
    "av" -> Icons.Default.Camera
    "tv" -> Icons.Default.Timer
    "isoSpeed" -> Icons.Default.Movie
    "imageQuality" -> Icons.Default.Diamond
    "afMaxAttempts" -> Icons.Default.Repeat
    else -> null
}

/*
 * Shows a location's camera settings card, built from a LocationSettingsService that supplies both
 * the camera's latest report and the location's desired values. Reported properties are bucketed
 * into catalog groups, and each one becomes a CameraSettingRow that receives its desired value,
 * pending flag and rejection reason. Setting a value is passed to LocationCameraSettingsSectionSet
 * through a remembered callback that captures a coroutine scope. Desired values with no matching
 * reported property are listed separately at the end.
 */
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
                        saveSetting(desired, scope, service, property, value)
                    }
                }
                // The rejection reason is looked up by property id in the report. Editing is
                // disabled for all rows while the service has a "camera" operation pending, even
                // when the section is otherwise editable.
                CameraSettingRow(
                    property,
                    desired[property.id],
                    isPending(desired, property),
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

/*
 * Renders one camera setting in Compose as one of three editors: a read-only label and value line,
 * a numeric text field, or a dropdown picker. Which one appears depends on whether the property is
 * writable and whether it lists fixed options. The shown value prefers the pending requested id
 * over the camera's reported current value. Edits leave only through onSave, which gets null when
 * the chosen value equals the camera's current value and the new value otherwise. Below the editor
 * it shows either a save error or a pending status, then an optional note.
 */
@Composable
private fun CameraSettingRow(
    dto: CameraSettingPropertyDTO,
    pendingId: Int?,
    savePending: Boolean,
    saveError: String?,
    applyOnCapture: Boolean,
    onSave: (Int?) -> Unit,
) {
    // The pending id wins, so the editor keeps showing what was requested while the camera still
    // reports the old value; for example, with pending 200 and current 100 the editor shows 200.
    val currentId = pendingId ?: dto.current
    val leadingIcon = cameraPropertyIcon(dto.id)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Read-only properties show only the label and the camera's currentLabel, and
        // applyOnCapture has no effect here.
        if (!dto.writable) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                leadingIcon?.let { icon ->
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(
                    text = dto.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = dto.currentLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            if (dto.options.isEmpty()) {
                // Parses the typed value and clamps it to the camera's min/max where given.
                val onCommit: (String) -> Unit =
                    remember(dto, onSave) {
                        { value: String ->
                            value.trim().toIntOrNull()?.let { requested ->
                                val maxValue = dto.max ?: requested
                                // When min or max is absent, the requested value is used for that
                                // bound, so it never clamps; for example, with max 3200 and no
                                // min, typing 6400 gives min(3200, max(6400, 6400)) = 3200.
                                val minValue = dto.min ?: requested
                                val clamped = min(maxValue, max(minValue, requested))
                                // Committing the camera's own value sends null instead of the
                                // number. Input that is not an integer is dropped by toIntOrNull
                                // and onSave is never called.
                                onSave(if (clamped == dto.current) null else clamped)
                            }
                        }
                    }
                // Typing is only possible while applyOnCapture is true.
                LocationCommitTextField(
                    label = dto.label,
                    value = currentId.toString(),
                    fallbackValue = dto.current.toString(),
                    keyboardType = KeyboardType.Number,
                    enabled = applyOnCapture,
                    onCommit = onCommit,
                )
            } else {
                val pickerOptions =
                    buildList {
                        // If the camera reports a value that is not among its options, that value
                        // is prepended with currentLabel as its label, so the picker always has an
                        // entry that matches it.
                        if (dto.options.none { it.value == dto.current }) {
                            add(
                                LocationPickerOption(
                                    value = dto.current.toString(),
                                    label = dto.currentLabel,
                                ),
                            )
                        }
                        // A pending value that is neither the current value nor an offered option
                        // gets its own entry, with a suffix added to the number, so the selection
                        // stays visible. The resulting order is: current, pending, then the
                        // camera's options.
                        pendingId?.let { pending ->
                            if (pending != dto.current && dto.options.none { it.value == pending }) {
                                add(
                                    LocationPickerOption(
                                        value = pending.toString(),
                                        label = "$pending (kamera te vrednosti ne ponuja)",
                                    ),
                                )
                            }
                        }
                        dto.options.forEach { option ->
                            add(
                                LocationPickerOption(
                                    value = option.value.toString(),
                                    label = option.label,
                                ),
                            )
                        }
                    }
                LocationMenuPickerRow(
                    label = dto.label,
                    options = pickerOptions,
                    selectedValue = currentId.toString(),
                    enabled = applyOnCapture,
                    onValueSelected = remember(currentId, onSave, dto) {
                        { selected: String ->
                            selected
                                .toIntOrNull()
                                ?.takeIf { it != currentId }
                                ?.let { onSave(if (it == dto.current) null else it) }
                        }
                    },
                    leadingIcon = leadingIcon,
                )
            }
        }

        // An error takes precedence over the pending status. Both messages append the camera's
        // currentLabel, so the value actually in effect stays visible.
        if (saveError != null) {
            Text(
                text = "Kamera ni sprejela: $saveError · ima ${dto.currentLabel}",
                color = StatusColors.red,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (savePending) {
            Text(
                text = "Pošiljam · kamera ima ${dto.currentLabel}",
                color = StatusColors.orange,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A null or empty note is skipped.
        dto.note?.takeIf { it.isNotEmpty() }?.let { note ->
            Text(
                text = note,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/*
 * Shows and edits a location's weekly operating schedule inside a card section. The service's
 * stored schedule is the source of truth. A remembered local copy mirrors it and is reset whenever
 * the stored value changes, and every edit builds a new schedule from that copy and passes it to
 * apply. In editable mode the card offers an on/off switch, one row per day, a copy-to-all action
 * and chips for the devices to switch off when the kiosk locks. Otherwise it lists the stored days
 * read-only, and all controls are disabled while the service reports "schedule" as pending.
 */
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
    val scheduleState = remember { mutableStateOf(locationSchedule ?: LocationOperatingSchedule.Default) }
    var schedule by scheduleState
    val saveJob = remember { mutableStateOf<Job?>(null) }
    // When true, every control below is disabled, so no new edit can start while the schedule key
    // is pending.
    val isPending = service.isPending("schedule")

    // Keyed on the stored schedule: whenever it changes, the local copy is overwritten with it, or
    // with the default if it became null.
    LaunchedEffect(locationSchedule) {
        schedule = locationSchedule ?: LocationOperatingSchedule.Default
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
                    apply(scope, scheduleState, saveJob, service, schedule.copy(enabled = checked, days = schedule.days.map { it.copy() }))
                },
            )

            if (schedule.enabled) {
                schedule.days.forEachIndexed { index, day ->
                    ScheduleDayRow(
                        label = shortWeekdayLabels.getOrElse(index) {
                            LocationOperatingSchedule.weekdayLabels.getOrElse(index) { "" }
                        },
                        day = day,
                        enabled = !isPending,
                        onToggle = { enabled ->
                            apply(scope, scheduleState, saveJob, service, withDay(scheduleState, index) { it.copy(enabled = enabled) })
                        },
                        onOpen = { open ->
                            apply(scope, scheduleState, saveJob, service, withDay(scheduleState, index) { it.copy(open = open) }, true)
                        },
                        onClose = { close ->
                            apply(scope, scheduleState, saveJob, service, withDay(scheduleState, index) { it.copy(close = close) }, true)
                        },
                    )
                }
                TextButton(
                    onClick = {
                        // Copies the first day's settings to every day.
                        val firstDay = schedule.days[0]
                        apply(scope, scheduleState, saveJob, service, schedule.copy(days = schedule.days.map { firstDay.copy() }))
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
                                            scope, scheduleState, saveJob, service,
                                            schedule.copy(
                                                days = schedule.days.map { it.copy() },
                                                offOnLockDeviceIds = next,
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

/*
 * Edits a location's weekly operating schedule in Compose. apply writes each edit to local state
 * at once, cancels the save still pending in jobState, and launches persist, optionally after a
 * delay. persist skips incomplete or unchanged schedules before patching the service. withDay
 * builds the next schedule by changing one day, and ScheduleDayRow shows one day's switch, label
 * and time chips.
 */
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
    if (current == null && normalized == LocationOperatingSchedule.Default) return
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

/*
 * Lets the user pick a schedule time stored as an "HH:mm"-style string. A chip shows the current
 * value, and clicking it opens a modal dialog whose time picker starts from that string. Whether
 * the dialog is open is local state inside the chip. Both dismissing and confirming clear that
 * state, and confirming also passes the chosen string to the caller.
 */
// Shows the time (or "--:--" when unset) and opens the time picker dialog on click.
@Composable
private fun ScheduleTimeChip(
    title: String,
    time: String,
    enabled: Boolean,
    onConfirm: (String) -> Unit,
) {
    // Kept in remember so the open flag survives recomposition; each chip instance has its own
    // flag.
    var showPicker by remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = { showPicker = true },
        enabled = enabled,
        contentPadding = ButtonDefaults.TextButtonContentPadding,
    ) {
        Text(
            text = if (time.isEmpty()) "--:--" else time,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    if (showPicker) {
        // Confirming closes the dialog first and then forwards the value, so the dialog closes
        // whatever the caller does with it.
        ScheduleTimeDialog(
            title = title,
            time = time,
            onDismiss = { showPicker = false },
            onConfirm = {
                showPicker = false
                onConfirm(it)
            },
        )
    }
}

// Parses "HH:mm" into the picker's initial hour and minute, clamped to valid ranges.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleTimeDialog(
    title: String,
    time: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // An empty or non-numeric time gives an empty list, so the picker opens at 00:00. A time of
    // "25:70" opens at 23:59 after clamping.
    val parts = time.split(":").mapNotNull { it.toIntOrNull() }
    // is24Hour matches the 0 to 23 hour clamp, so no AM/PM conversion is needed.
    val state = rememberTimePickerState(
        initialHour = parts.getOrNull(0)?.coerceIn(0, 23) ?: 0,
        initialMinute = parts.getOrNull(1)?.coerceIn(0, 59) ?: 0,
        is24Hour = true,
    )
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
        ) {
            ScheduleTimeDialogContent(title, state, onDismiss, onConfirm)
        }
    }
}

/*
 * Shows an editable list of up to ten saved Wi-Fi networks for a location, with SSID, password,
 * priority and note for each, and saves it through LocationSettingsService. The service's loaded
 * list is copied into local rows. Edits change only those rows and set a dirty flag. Saving sends
 * the normalized rows and then reloads the same list into the rows. While dirty, a refreshed
 * service list is not copied in, so unsaved edits survive until the user saves or presses undo.
 */
/**
 * Builds the section from the service's current state on every recomposition; all editing state
 * lives in remembered locals, so it resets if the composable leaves the composition.
 */
@Composable
fun LocationWifiSection(
    service: LocationSettingsService
) {
    // Save coroutines run in this composition-bound scope, so they are cancelled if the section
    // leaves the screen mid-save.
    val scope = rememberCoroutineScope()
    // A null list means nothing is loaded, and the section then shows only a loading or failure
    // message.
    val networks = service.wifiNetworks
    // Local working copy of the list; nothing reaches the service until Save is pressed.
    var rows by remember { mutableStateOf(emptyList<WifiRow>()) }
    var dirty by remember { mutableStateOf(false) }
    // Gives every row an identity that does not depend on its position, so deleting or adding rows
    // never sends an edit to the wrong row; ids only grow and are never reused.
    var nextId by remember { mutableStateOf(1L) }
    // Drives the disabled state of undo and save while the "wifi" save is pending.
    val isSaving = service.isPending("wifi")

    // Replaces the editable rows with the saved networks and clears the unsaved flag.
    fun reset(saved: List<LocationWifiNetworkDTO>) {
        // Every reset gives fresh ids, so with nextId at 4 and two saved networks the rows get ids
        // 4 and 5 and nextId becomes 6. Passwords start masked.
        rows = saved.map { item ->
            WifiRow(
                id = nextId++,
                ssid = item.ssid,
                password = item.password,
                priority = item.priority,
                note = item.note,
                revealed = false
            )
        }
        dirty = false
    }

    // Applies the change to the row with the given id and marks the list as edited.
    fun update(id: Long, transform: (WifiRow) -> WifiRow) {
        rows = rows.map { current ->
            if (current.id == id) transform(current) else current
        }
        dirty = true
    }

    // Runs again whenever the service publishes a different list, but is skipped while dirty, so a
    // background reload cannot overwrite edits in progress.
    LaunchedEffect(networks) {
        if (networks != null && !dirty) {
            reset(networks)
        }
    }

    // Rows with a blank SSID are ignored here, so a half-filled new row does not block saving.
    // Each remaining problem becomes a message naming the trimmed SSID.
    val passwordProblems = rows.mapNotNull { row ->
        val ssid = row.ssid.trim()
        if (ssid.isEmpty()) return@mapNotNull null
        val problem = LocationWifiNetworkDTO.passwordProblem(row.password) ?: return@mapNotNull null
        "»$ssid«: $problem"
    }
    // Counts only rows with a non-blank SSID, while the add button limits all rows. With nine
    // named rows and one blank row the counter shows 9 / 10, yet adding is already disabled.
    val stored = rows.count { it.ssid.trim().isNotEmpty() }

    LocationCardSection(
        title = "Wi-Fi omreža",
        trailing = {
            Text(
                "$stored / 10",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        footer = "Za router z Wi-Fi dovodom (RB951 namesto SXT LTE). Avtomat preišče zrak, do tri najboljša znana omrežja poveže in izmeri ter obdrži najhitrejše; prednost odloči le pri enakovredni meritvi (1 = najbolj zaželeno). Omrežje mora biti 2,4 GHz z WPA2 geslom, brez prijavne strani."
    ) {
        // Three states: not loaded (loading or failed), loaded but empty, and loaded with rows.
        if (networks == null) {
            LocationMutedText(if (service.isLoading) "Nalagam …" else "Seznama omrežij ni bilo mogoče naložiti.")
        } else {
            if (rows.isEmpty()) {
                LocationMutedText("Ni vpisanih omrežij. Brez njih se router z Wi-Fi dovodom ne more povezati.")
            } else {
                rows.forEachIndexed { index, row ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    ) {
                        OutlinedTextField(
                            value = row.ssid,
                            onValueChange = { value ->
                                update(row.id) { it.copy(ssid = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("SSID") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                        )
                        OutlinedTextField(
                            value = row.password,
                            onValueChange = { value ->
                                update(row.id) { it.copy(password = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Geslo · 8–63 znakov") },
                            singleLine = true,
                            textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace),
                            visualTransformation = if (row.revealed) {
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                            trailingIcon = {
                                PasswordTrailingIcon(revealed = row.revealed) {
                                    // The reveal toggle changes the row directly instead of
                                    // through update, so showing or hiding a password never marks
                                    // the list as edited.
                                    rows = rows.map { current ->
                                        if (current.id == row.id) current.copy(revealed = !current.revealed) else current
                                    }
                                }
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Priority is a plain number per row. It is not renumbered on delete
                            // or add, so two rows can hold the same value.
                            Text("Prednost ${row.priority}", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            // The up arrow lowers the number by one, never below 1, and is
                            // disabled at 1.
                            IconButton(
                                onClick = {
                                    update(row.id) { it.copy(priority = maxOf(1, it.priority - 1)) }
                                },
                                enabled = row.priority > 1
                            ) { Icon(Icons.Default.ArrowUpward, contentDescription = null) }
                            // The down arrow raises the number by one, never above 99, and is
                            // disabled at 99.
                            IconButton(
                                onClick = {
                                    update(row.id) { it.copy(priority = minOf(99, it.priority + 1)) }
                                },
                                enabled = row.priority < 99
                            ) { Icon(Icons.Default.ArrowDownward, contentDescription = null) }
                            // Deletes by id, not by index, and marks the list dirty even if the
                            // row was blank.
                            TextButton(
                                onClick = {
                                    rows = rows.filterNot { it.id == row.id }
                                    dirty = true
                                },
                                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                            ) { Text("Izbriši") }
                        }
                        OutlinedTextField(
                            value = row.note,
                            onValueChange = { value ->
                                update(row.id) { it.copy(note = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Opomba (neobvezno)") },
                            singleLine = true
                        )
                    }
                    // Dividers go only between rows, never after the last one.
                    if (index != rows.lastIndex) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    }
                }
            }
        }

        // Password problems appear below all rows, and while any exist the save button stays
        // disabled.
        passwordProblems.forEach { problem ->
            Text(problem, style = MaterialTheme.typography.bodySmall, color = StatusColors.orange)
        }

        // The add, undo and save controls appear only once a list has loaded, which also makes
        // networks non-null for the undo below.
        if (networks != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A new row gets priority rows.size + 1, so with three rows it gets 4. Its
                // password is shown in clear text so the user can check what they type.
                OutlinedButton(
                    onClick = {
                        rows = rows + WifiRow(
                            id = nextId,
                            ssid = "",
                            password = "",
                            priority = rows.size + 1,
                            note = "",
                            revealed = true
                        )
                        nextId += 1
                        dirty = true
                    },
                    enabled = rows.size < 10
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("Dodaj omrežje")
                }

                Spacer(Modifier.weight(1f))

                if (dirty) {
                    // Restores the list last loaded from the service, dropping every local edit
                    // and reveal state.
                    OutlinedButton(onClick = { reset(networks) }, enabled = !isSaving) {
                        Text("Razveljavi")
                    }
                }

                // Rows are converted to DTOs and passed through normalize before sending; the same
                // normalized list is then loaded back into the editor.
                Button(
                    onClick = {
                        val cleaned = LocationWifiNetworkDTO.normalize(
                            rows.map { row ->
                                LocationWifiNetworkDTO(
                                    ssid = row.ssid,
                                    password = row.password,
                                    priority = row.priority,
                                    note = row.note
                                )
                            }
                        )
                        scope.launch {
                            // If the save fails, the reset below is skipped, so the rows stay as
                            // edited and dirty.
                            // Reloading from the saved list, not from the service's list, clears
                            // dirty at once. The later service update then arrives while not dirty
                            // and is copied in by the effect above.
                            if (service.replaceWifi(cleaned)) reset(cleaned)
                        }
                    },
                    enabled = dirty && !isSaving && passwordProblems.isEmpty()
                ) {
                    // The label changes with isSaving, so it shows the pending save started above.
                    PasswordSaveLabel(isSaving)
                }
            }
        }
    }
}

/*
 * Keeps Wi-Fi and schedule editor state in Compose MutableState holders that the caller owns.
 * Loaded networks become rows with ids from a shared counter, edits replace one row with a copy,
 * and a Boolean flag is cleared on reload and set on every edit.
 */
/**
 * These helpers only read or assign state.value.
 */
private fun readWifiRows(state: MutableState<List<WifiRow>>): List<WifiRow> = state.value

private fun writeWifiRows(state: MutableState<List<WifiRow>>, value: List<WifiRow>) {
    state.value = value
}

private fun readWifiEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeWifiEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readWifiNextId(state: MutableState<Long>): Long = state.value

private fun writeWifiNextId(state: MutableState<Long>, value: Long) {
    state.value = value
}

// Rebuilds the rows from the loaded networks, giving each row the next free id, and clears the flag.
private fun resetWifiRows(
    wifiNextId: MutableState<Long>,
    wifiRows: MutableState<List<WifiRow>>,
    wifiEnabled: MutableState<Boolean>,
    networks: List<LocationWifiNetworkDTO>,
) {
    // The counter is not reset here, so ids keep rising across reloads: with the counter at 5 and
    // two networks, the rows get 5 and 6 and the counter ends at 7.
    val rows = networks.map { network ->
        val id = readWifiNextId(wifiNextId)
        writeWifiNextId(wifiNextId, id + 1)
        WifiRow(
            id = id,
            ssid = network.ssid,
            password = network.password,
            priority = network.priority,
            note = network.note,
            revealed = false,
        )
    }
    writeWifiRows(wifiRows, rows)
    writeWifiEnabled(wifiEnabled, false)
}

// Replaces the row with the given id by its transformed copy and sets the flag.
private fun updateWifiRow(
    wifiRows: MutableState<List<WifiRow>>,
    wifiEnabled: MutableState<Boolean>,
    id: Long,
    transform: WifiRow.() -> WifiRow,
) {
    // If no row has this id, the list is unchanged but the flag is still set.
    writeWifiRows(wifiRows, readWifiRows(wifiRows).map { if (it.id == id) it.transform() else it })
    writeWifiEnabled(wifiEnabled, true)
}

/**
 * These helpers only assign state.value.
 */
private fun writeSchedule(state: MutableState<LocationOperatingSchedule>, value: LocationOperatingSchedule) {
    state.value = value
}

private fun writeScheduleJob(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

// Title, the dial of the time picker and the cancel / confirm buttons; the chosen time goes back
// as "HH:mm".
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleTimeDialogContent(
    title: String,
    state: TimePickerState,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        TimePicker(state = state)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            TextButton(onClick = onDismiss) { Text("Prekliči") }
            TextButton(
                onClick = { onConfirm(String.format(Locale.ROOT, "%02d:%02d", state.hour, state.minute)) },
            ) { Text("V redu") }
        }
    }
}

// Eye icon that shows or hides a Wi-Fi password.
@Composable
private fun PasswordTrailingIcon(
    revealed: Boolean,
    onToggle: () -> Unit,
) {
    IconButton(onClick = onToggle) {
        Icon(
            if (revealed) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (revealed) "Skrij geslo" else "Pokaži geslo",
        )
    }
}

// Label of the Wi-Fi save button; a small spinner shows while the save runs.
@Composable
private fun PasswordSaveLabel(isSaving: Boolean) {
    if (isSaving) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Shranjujem …")
    } else {
        Text("Shrani")
    }
}
