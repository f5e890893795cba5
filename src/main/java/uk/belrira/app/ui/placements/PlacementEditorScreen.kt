/*
 * Renders a screen that creates or edits a placement record through a form held in one remembered
 * EditorForm, which every section composable reads and writes directly. A keyed effect seeds that
 * form exactly once, either from the existing placement or from an optional location-and-day
 * prefill, and the sections stay hidden behind a skeleton until then. Saving runs buildInput, which
 * validates the form, converts it into a PlacementInput and writes the first problem into a shared
 * error state. On success, save calls service.create or service.update in the screen's coroutine
 * scope. Date editing uses a single picker dialog driven by a string key that names one of six
 * PlacementDates fields, translated by dateField and withDateField.
 */
package uk.belrira.app.ui.placements

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDates
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementInput
import uk.belrira.app.core.contract.PlacementShare
import uk.belrira.app.core.ui.NoticeHost
import uk.belrira.app.core.ui.rememberSnackbarHostState

/**
 * Create / edit a placement record as a card-section form.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlacementEditorScreen(
    placementId: String?,
    prefillLocationId: String?,
    prefillDay: String?,
    onClose: () -> Unit,
    onSaved: (PlacementDTO) -> Unit,
) {
    val context = LocalAppContainer.current
    // Keyed on the container, so the service is looked up again only when the container itself
    // changes, not on every recomposition.
    val service = remember(context) { PlacementsServiceHolder.get(context) }
    val scope = rememberCoroutineScope()
    // Re-evaluated on every recomposition, so it turns non-null once the service can supply the
    // placement. It stays null when creating.
    val existing = placementId?.let { service.placement(it) }

    // Remembered without keys, so user edits survive recomposition. Its initial contents come only
    // from the seeding effect below.
    val form = remember { EditorForm() }
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState
    // Kept as a MutableState object, not only a delegate, so buildInput and the save coroutine can
    // write errors from outside this composable.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Holds the kind key of the date field whose picker is open, or null when no dialog is shown.
    val pickingDateState = remember { mutableStateOf<String?>(null) }
    var pickingDate by pickingDateState
    val shareMenuOpenState = remember { mutableStateOf(false) }

    val snackbarHostState = rememberSnackbarHostState()
    PlacementNotices(service, snackbarHostState)

    // While a save is running, the empty handler swallows back presses and the save button is
    // disabled.
    val isSaving = service.isSaving
    BackHandler(enabled = isSaving) { /* ignore back mid-save */ }

    // Loads the list only when editing and the service has no placements yet. A new placement
    // never triggers this load.
    LaunchedEffect(Unit) {
        if (placementId != null && service.placements.isEmpty()) service.load()
    }

    // Seed the form exactly once, as soon as the data it needs is available.
    // Keyed on the location count so a prefill waits for locations to arrive.
    val locationCount = service.locations.size
    // Restarts when the existing id appears or the location count changes. The loaded guard means
    // later arrivals never overwrite what the user has typed.
    LaunchedEffect(existing?.id, locationCount) {
        if (loaded) return@LaunchedEffect
        if (placementId != null) {
            // When editing but the placement is not available yet, this returns without setting
            // loaded, so the skeleton stays until a later restart supplies it.
            form.fill(existing ?: return@LaunchedEffect)
        } else {
            val loc = prefillLocationId?.let { id ->
                service.locations.firstOrNull { it.id == id }
            }
            // Waits only while the location list is empty. If locations are present but the id is
            // not among them, loc stays null and the form is filled with null.
            if (prefillLocationId != null && loc == null && service.locations.isEmpty()) {
                return@LaunchedEffect  // wait for locations to load
            }
            // A prefill needs both a matched location and a day. A location without a day also
            // fills with null.
            form.fill(loc?.let { loc ->
                prefillDay?.let { day -> prefillForDay(loc, day) }
            })
        }
        // Set before the directory load so the form appears without waiting for it.
        loaded = true
        service.loadDirectoryIfNeeded()
    }

    // Captures the current existing value, which is what makes save choose update over create.
    val saveAction: () -> Unit = {
        save(scope, form, errorState, existing, service, onSaved)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (existing == null) "Nova postavitev" else "Postavitev") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Default.Close, contentDescription = "Zapri")
                    }
                },
                actions = {
                    Button(
                        onClick = saveAction,
                        enabled = loaded && !isSaving,
                    ) {
                        // The spinner replaces the label while saving, and the button is disabled
                        // during that time.
                        if (isSaving) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        else Text("Shrani")
                    }
                },
            )
        },
        snackbarHost = { NoticeHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        // All sections share the same form object, so a change in one is seen by the others,
        // such as the validation hint in DatesSection.
        PlacementEditorScreenContent(loadedState, form, service, pickingDateState, shareMenuOpenState, errorState, inner)
    }

    // The dialog sits outside the Scaffold and is keyed on the field, so switching fields gives it
    // fresh state instead of reusing the previous field's picker. Each pick replaces form.dates
    // with a copy that has one field changed.
    pickingDate?.let { field ->
        key(field) {
            IsoDatePickerDialog(
                initial = form.dates.dateField(field),
                onDismiss = { pickingDate = null },
                onPick = { iso -> form.dates = form.dates.withDateField(field, iso) },
            )
        }
    }
}

/**
 * Prefill for a new placement starting on [day]: operation runs until the end of the
 * season (or 30 days when that end is not after [day]), teardown takes a further week.
 */
fun prefillForDay(location: LocationDTO, day: String): PlacementPrefill {
    // A winter season ends on 1 March of the following year, any other season on 30 September of
    // its year. Comparing ISO yyyy-MM-dd strings orders them like dates. Example: day 2025-10-15
    // in winter 2025 gives seasonEnd 2026-03-01, which is later than the day, so operation runs
    // until then. Example: day 2025-09-30 in a non-winter 2025 season equals the end, so
    // operatingTo becomes day plus 30.
    val season = PlacementDay.season(day, 0)
    val seasonEnd = if (season.kind == "winter") "${season.year + 1}-03-01" else "${season.year}-09-30"
    val operatingTo = if (seasonEnd <= day) PlacementDay.addDays(day, 30) else seasonEnd
    // setupFrom, setupTo and operatingFrom all equal day, and teardownFrom equals operatingTo.
    // With operatingTo 2026-03-01, teardownTo becomes 2026-03-08.
    return PlacementPrefill(
        location.name,
        location.country,
        location.id,
        location.boxId,
        PlacementDates(day, day, day, operatingTo, operatingTo, PlacementDay.addDays(operatingTo, 7)),
    )
}

/**
 * Checks in a fixed order: name, dates, each share, the shares total, then the monthly amount. It
 * stops at the first failure, stores its message and returns null.
 */
private fun buildInput(form: EditorForm, errorOut: MutableState<String?>): PlacementInput? {
    val name = form.name.trim()
    if (name.isEmpty()) {
        errorOut.value = "Vpiši ime lokacije."
        return null
    }
    // Only the first date problem is reported. DatesSection calls the same validation for its live
    // hint, so both show the same text.
    PlacementDay.validate(form.dates).firstOrNull()?.let {
        errorOut.value = it
        return null
    }
    val shares = mutableListOf<PlacementShare>()
    // The share number in the message is 1-based, so the first row is reported as 1.
    form.shares.forEachIndexed { i, s ->
        val n = s.name.trim()
        if (n.isEmpty()) {
            errorOut.value = "Prejemnik deleža št. ${i + 1} je brez imena."
            return null
        }
        // Accepts a comma decimal, so "12,5" becomes 12.5. Any value outside 0 to 100 is rejected
        // before the total is checked.
        val pct = s.percent.replace(",", ".").trim().toDoubleOrNull()
        if (pct == null || pct < 0 || pct > 100) {
            errorOut.value = "Odstotek prejemnika »$n« mora biti med 0 in 100."
            return null
        }
        // An empty userId is sent as null. The name is sent trimmed.
        shares += PlacementShare(s.kind, n, s.userId.takeIf { it.isNotEmpty() }, pct)
    }
    // Runs only after every share has passed its own range check, so each entry is valid but their
    // total can still exceed 100.
    if (form.sharesSum > 100) {
        errorOut.value = "Vsota deležev presega 100 %."
        return null
    }
    val monthlyCents = eurToCents(form.fixedMonthlyEur)
    if (monthlyCents == null) {
        errorOut.value = "Fiksni mesečni znesek ni veljaven."
        return null
    }
    // Cleared only here, once every check has passed.
    errorOut.value = null
    // Free-text fields are trimmed and sent as null when blank. Id fields become null only when
    // exactly empty. Country, contract kind, contract status and status are passed through
    // unchanged.
    return PlacementInput(
        name = name,
        city = form.city.nilIfBlank(),
        address = form.address.nilIfBlank(),
        country = form.country,
        contactName = form.contactName.nilIfBlank(),
        contactPhone = form.contactPhone.nilIfBlank(),
        contactEmail = form.contactEmail.nilIfBlank(),
        locationId = form.locationId.takeIf { it.isNotEmpty() },
        arrangedByUserId = form.arrangedByUserId.takeIf { it.isNotEmpty() },
        arrangedByName = form.arrangedByName.nilIfBlank(),
        shares = shares,
        contractKind = form.contractKind,
        contractStatus = form.contractStatus,
        fixedMonthlyEurCents = monthlyCents,
        contractNote = form.contractNote.nilIfBlank(),
        designName = form.designName.nilIfBlank(),
        boxId = form.boxId.takeIf { it.isNotEmpty() },
        status = form.status,
        notes = form.notes.nilIfBlank(),
        dates = form.dates,
    )
}

/**
 * Connects validation to persistence. No coroutine starts when validation fails.
 */
private fun save(
    scope: CoroutineScope,
    form: EditorForm,
    errorOut: MutableState<String?>,
    existing: PlacementDTO?,
    service: PlacementsService,
    onSaved: (PlacementDTO) -> Unit,
) {
    val input = buildInput(form, errorOut) ?: return
    scope.launch {
        // Chooses update when an existing placement was captured, otherwise create.
        val saved = if (existing != null) service.update(existing.id, input)
        else service.create(input)
        // A null result is shown inline only when the service's current notice is an error.
        // Otherwise the error text is left as it was.
        if (saved != null) onSaved(saved)
        else service.notice?.let { if (it.isError) errorOut.value = it.text }
    }
}

// region: sections

@Composable
internal fun LocationSection(form: EditorForm, service: PlacementsService) {
    val locations = service.locations
    // Keyed on the locations list but ordered by sortedLocations. The leading empty id stands for
    // "not linked", which buildInput turns into a null locationId.
    val locationOptions = remember(locations) {
        listOf("" to "Še ni povezana") + service.sortedLocations.map { it.id to it.name }
    }
    PlacementSection(title = "Lokacija") {
        FormField(form.name, { form.name = it }, "Ime lokacije (npr. Kranjska Gora – Vitranc)")
        FormField(form.city, { form.city = it }, "Kraj")
        PickerRow(
            label = "Država",
            valueLabel = PlacementCatalog.country(form.country),
            options = PlacementCatalog.countries.map { it to PlacementCatalog.country(it) },
            selected = form.country,
            onSelect = { form.country = it },
        )
        FormField(form.address, { form.address = it }, "Naslov")
        FormField(form.contactName, { form.contactName = it }, "Kontakt na lokaciji")
        FormField(
            form.contactPhone,
            { form.contactPhone = it },
            "Telefon",
            KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        FormField(
            form.contactEmail,
            { form.contactEmail = it },
            "E-pošta",
            KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                keyboardType = KeyboardType.Email,
            ),
        )
        // The label is looked up by id and falls back to the not-linked text for the empty id or
        // an id missing from the list.
        PickerRow(
            label = "Povezana lokacija v plošči",
            valueLabel = service.locations.firstOrNull { it.id == form.locationId }?.name ?: "Še ni povezana",
            options = locationOptions,
            selected = form.locationId,
            onSelect = { form.locationId = it },
        )
    }
}

/**
 * Any key other than the first five resolves to teardownTo.
 */
private fun PlacementDates.dateField(kind: String): String = when (kind) {
    "setupFrom" -> setupFrom
    "setupTo" -> setupTo
    "operatingFrom" -> operatingFrom
    "operatingTo" -> operatingTo
    "teardownFrom" -> teardownFrom
    else -> teardownTo
}

/**
 * Returns a copy with one field replaced and leaves the original dates untouched. Unknown keys
 * write teardownTo, mirroring dateField.
 */
private fun PlacementDates.withDateField(kind: String, value: String): PlacementDates = when (kind) {
    "setupFrom" -> copy(setupFrom = value)
    "setupTo" -> copy(setupTo = value)
    "operatingFrom" -> copy(operatingFrom = value)
    "operatingTo" -> copy(operatingTo = value)
    "teardownFrom" -> copy(teardownFrom = value)
    else -> copy(teardownTo = value)
}

/**
 * Sets the display order of the date rows and supplies the keys passed to onPick. The keys must
 * match the strings used by dateField and withDateField.
 */
private val dateFields: List<Pair<String, String>> = listOf(
    "setupFrom" to "Postavitev od",
    "setupTo" to "Postavitev do",
    "operatingFrom" to "Obratovanje od",
    "operatingTo" to "Obratovanje do",
    "teardownFrom" to "Razstavitev od",
    "teardownTo" to "Razstavitev do",
)

@Composable
internal fun DatesSection(form: EditorForm, onPick: (String) -> Unit) {
    // Recomputed on each recomposition, so the hint switches live between the rule text and the
    // first problem, shown in the error colour.
    val problem = PlacementDay.validate(form.dates).firstOrNull()
    PlacementSection(
        title = "Termini",
        description = problem
            ?: "Okno postavitve se konča najpozneje na dan začetka obratovanja, razstavitev se začne najprej na dan konca.",
        descriptionColor = if (problem != null) MaterialTheme.colorScheme.error else null,
    ) {
        // Dividers go between rows, never above the first one.
        dateFields.forEachIndexed { i, (kind, label) ->
            if (i > 0) HorizontalDivider()
            DateRow(
                label = label,
                iso = form.dates.dateField(kind),
                onClick = { onPick(kind) },
            )
        }
    }
}

@Composable
internal fun PeopleSection(
    form: EditorForm,
    service: PlacementsService,
    menu: Boolean,
    onMenu: (Boolean) -> Unit,
) {
    val directory = service.directory
    // The leading empty id means "not a coworker", and buildInput sends it as a null
    // arrangedByUserId.
    val directoryOptions = remember(directory) {
        listOf("" to "Ni sodelavec") + service.directory.map { it.id to it.name }
    }
    // The total is shown only when shares exist. It turns red above 100, the same limit buildInput
    // enforces.
    val sharesSum = form.sharesSum
    PlacementSection(
        title = "Kdo je zrihtal in delež",
        description = if (form.shares.isNotEmpty()) "Skupaj ${percentPlain(sharesSum)} % od neto prometa" else null,
        descriptionColor = if (sharesSum > 100) MaterialTheme.colorScheme.error else null,
    ) {
        // Picking a coworker copies their name into arrangedByName. When no entry matches the
        // chosen id, the current name is kept, so it stays editable as free text.
        PickerRow(
            label = "Sodelavec iz plošče",
            valueLabel = service.directory.firstOrNull { it.id == form.arrangedByUserId }?.name ?: "Ni sodelavec",
            options = directoryOptions,
            selected = form.arrangedByUserId,
            onSelect = { id ->
                form.arrangedByUserId = id
                service.directory.firstOrNull { it.id == id }?.let { form.arrangedByName = it.name }
            },
        )
        FormField(form.arrangedByName, { form.arrangedByName = it }, "Ime (zunanja oseba ali podjetje)")

        form.shares.forEach { share ->
            key(share.id) {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = PlacementCatalog.shareKind(share.kind),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        // Removes this share from the form's list, and the total above updates
                        // from the same list.
                        IconButton(onClick = { form.shares.remove(share) }) {
                            Icon(Icons.Default.Cancel, contentDescription = "Odstrani", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = share.name,
                            onValueChange = { share.name = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Ime") },
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = share.percent,
                            onValueChange = { share.percent = it },
                            modifier = Modifier.width(96.dp),
                            placeholder = { Text("0") },
                            suffix = { Text("%") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                        )
                    }
                }
            }
        }

        // The Box anchors the dropdown to the add row. The open flag lives in the screen and
        // arrives through menu and onMenu.
        Box {
            ActionRow(
                icon = Icons.Default.AddCircle,
                label = "Dodaj prejemnika deleža",
                onClick = { onMenu(true) },
            )
            DropdownMenu(expanded = menu, onDismissRequest = { onMenu(false) }) {
                ShareMenuContent(form = form, onDismiss = { onMenu(false) })
            }
        }
    }
}

@Composable
private fun ShareMenuContent(
    form: EditorForm,
    onDismiss: () -> Unit,
) {
    // Each kind adds one new share row to the form and then closes the menu.
    PlacementCatalog.shareKinds.forEach { kind ->
        DropdownMenuItem(
            text = { Text(PlacementCatalog.shareKind(kind)) },
            onClick = {
                form.addShare(kind)
                onDismiss()
            },
        )
    }
}

@Composable
internal fun ContractSection(form: EditorForm) {
    PlacementSection(title = "Pogodba") {
        PickerRow(
            label = "Vrsta",
            valueLabel = PlacementCatalog.contractKind(form.contractKind),
            options = PlacementCatalog.contractKinds.map { it to PlacementCatalog.contractKind(it) },
            selected = form.contractKind,
            onSelect = { form.contractKind = it },
        )
        PickerRow(
            label = "Stanje",
            valueLabel = PlacementCatalog.contractStatus(form.contractStatus),
            options = PlacementCatalog.contractStatuses.map { it to PlacementCatalog.contractStatus(it) },
            selected = form.contractStatus,
            onSelect = { form.contractStatus = it },
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Fiksni mesečni znesek",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            // Kept as raw text and converted to cents only on save, through eurToCents.
            OutlinedTextField(
                value = form.fixedMonthlyEur,
                onValueChange = { form.fixedMonthlyEur = it },
                modifier = Modifier.width(130.dp),
                placeholder = { Text("0") },
                suffix = { Text("€") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // A multi-line note showing up to four lines at a time, sent as null when blank.
        OutlinedTextField(
            value = form.contractNote,
            onValueChange = { form.contractNote = it },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            label = { Text("Opomba k pogodbi") },
            minLines = 1,
            maxLines = 4,
        )
    }
}

@Composable
internal fun EquipmentSection(form: EditorForm, service: PlacementsService) {
    val boxes = service.boxes
    // Each option reads as the serial number, followed by the box's location name when it has one.
    val boxOptions = remember(boxes) {
        listOf("" to "Še ni izbran") + service.sortedBoxes.map { dto ->
            dto.id to (dto.locationName?.let { "${dto.serialNumber} · $it" } ?: dto.serialNumber)
        }
    }
    PlacementSection(title = "Design, box in status") {
        FormField(form.designName, { form.designName = it }, "Design (npr. Zima 2026 – smučišče)")
        // The label is taken from the same option list, so it always matches the menu text.
        PickerRow(
            label = "Box",
            valueLabel = boxOptions.firstOrNull { it.first == form.boxId }?.second ?: "Še ni izbran",
            options = boxOptions,
            selected = form.boxId,
            onSelect = { form.boxId = it },
        )
        PickerRow(
            label = "Status",
            valueLabel = PlacementCatalog.status(form.status),
            options = PlacementCatalog.statuses.map { it to PlacementCatalog.status(it) },
            selected = form.status,
            onSelect = { form.status = it },
        )
    }
}
// endregion

@Composable
private fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    options: KeyboardOptions = KeyboardOptions.Default,
) {
    // Single-line and full-width, with optional keyboard options for phone or email input.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        label = { Text(label) },
        keyboardOptions = options,
        singleLine = true,
    )
}

/**
 * Trims the text. A string of only whitespace becomes null; anything else is returned trimmed.
 */
private fun String.nilIfBlank(): String? = trim().ifEmpty { null }

/**
 * Parse euros (`"1.2"`, `"1,2"`) into cents (`120`). Empty → `0`. Negative
 * or non-numeric → `null`.
 */
private fun eurToCents(value: String): Int? {
    // Only one decimal mark is accepted. "12,5" becomes 12.5, but "1.234,50" becomes "1.234.50"
    // and fails to parse.
    val cleaned = value.trim().replace(",", ".")
    if (cleaned.isEmpty()) return 0
    val number = cleaned.toDoubleOrNull() ?: return null
    if (number.isNaN() || number.isInfinite() || number < 0) return null
    // Example: 12.5 times 100 gives 1250 cents. roundToInt rounds to the nearest whole cent and
    // clamps values beyond the Int range.
    return (number * 100).roundToInt()
}
