/*
 * Shows the team-day plan rows held by a PlacementsService as a list grouped by date. Editors can
 * also delete a row after confirming it, and add one through a two-step bottom sheet.
 * PlacementTeamDaysContent filters and groups service.teamDays, then draws a header and a card of
 * TeamDayRow entries for each day. A delete tap only stores the row in selectedRow, which opens
 * the dialog; confirming it launches removeTeamDay. The add sheet collects the location and date
 * first, then the team, warns using service.teamConflict, and calls addTeamDay before it closes.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementTeamDayDTO

/// Seznam dni ekip (lokacija, ekipa, dan), združen po datumu. Dodajanje in
/// brisanje le ob `canEdit`; klik na vrstico odpre dan lokacije.
@Composable
fun PlacementTeamDaysContent(
    service: PlacementsService,
    canEdit: Boolean,
    searchText: String,
    onOpenDay: (LocationDTO, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held as a State object rather than delegated. It is read through .value both as a remember
    // key and inside the filter lambda, and it is saveable, so the past-days toggle survives
    // recreation.
    val showPast = rememberSaveable { mutableStateOf(false) }
    // Plain remember, unlike showAdd, so a pending delete confirmation is not restored after
    // recreation.
    var selectedRow by remember { mutableStateOf<PlacementTeamDayDTO?>(null) }
    var showAdd by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Trimmed and lowercased, so "  LJU " becomes "lju" and matches a location named "Ljubljana
    // center". An empty needle turns the search filter off.
    val needle = searchText.trim().lowercase()
    // Used as a remember key so the grouping is recomputed when the service's current day changes;
    // the filter itself reads service.today again.
    val today = service.today
    // Vrstice po dnevu (dnevi naraščajoče), znotraj dneva po ekipi; pretekli
    // dnevi le ob `showPast`, iskanje po imenu lokacije.
    val groups = remember(service.teamDays, showPast.value, needle, today) {
        // Days are strings compared with >= and sortedBy, so chronological order depends on the
        // day format sorting like the date does, as ISO year-month-day strings do. groupBy keeps
        // the order in which days first appear, so the final sortedBy orders the groups, and rows
        // within a day are ordered by the team string.
        service.teamDays
            .filter { showPast.value || it.day >= service.today }
            .filter { needle.isEmpty() || it.locationName.lowercase().contains(needle) }
            .groupBy { it.day }
            .map { (day, rows) -> day to rows.sortedBy { it.team } }
            .sortedBy { it.first }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // When team days are unavailable, only this notice is shown, and the controls with the add
        // button are never composed.
        if (!service.teamDaysAvailable) {
            item(key = "unavailable") {
                Text(
                    "Dnevi ekip niso na voljo.",
                    color = Color(0xFF888888),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            }
        } else {
            // Every LazyColumn key must be unique. groupBy yields each day once, so the "day-" and
            // "card-" keys cannot collide with each other or with these fixed keys.
            item(key = "controls") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(bottom = 6.dp),
                ) {
                    if (canEdit) {
                        // Only editors get the add entry point; the sheet opens only through
                        // showAdd.
                        TextButton(onClick = { showAdd = true }) { Text("+ Teden / dan ekipe") }
                    }
                    TextButton(onClick = { showPast.value = !showPast.value }) {
                        Text(
                            if (showPast.value) "skrij pretekle"
                            else "tudi pretekle",
                            color = Color(0xFF888888),
                        )
                    }
                }
            }
            // Shown both when there are no rows and when the past or search filters hide all of
            // them.
            if (groups.isEmpty()) {
                item(key = "empty") {
                    Text(
                        "Pregled"
                            + "\u2026"
                            + "dodaj teden, dan ekipe ali iskalno besedo.",
                        color = Color(0xFF888888),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                }
            }
            // Each day adds two lazy items, a header and a card. The card lays out all of that
            // day's rows in one plain Column, so a large day composes every row at once.
            groups.forEach { (day, rows) ->
                item(key = "day-$day") {
                    val context = LocalContext.current
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            dayHeader(day, service.today).uppercase(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f).padding(start = 4.dp, top = 8.dp, bottom = 2.dp),
                        )
                        // The day's route: home, its rows' locations nearest first, home.
                        TextButton(onClick = {
                            PlacementRoute.open(context, PlacementRoute.order(rows, service.locations).map { it.second })
                        }) { Text(PlacementRoute.stopsLabel(rows.size), color = Color(0xFF888888)) }
                    }
                }
                // Vrstice dneva v eni zaobljeni kartici.
                item(key = "card-$day") {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp)
                            .background(
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                                RoundedCornerShape(14.dp),
                            )
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        rows.forEach { row ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.weight(1f)) {
                                    // The location is resolved by id from service.locations at tap
                                    // time. If no location matches, the tap does nothing.
                                    TeamDayRow(
                                        row = row,
                                        canEdit = canEdit,
                                        onClick = {
                                            service.locations
                                                .firstOrNull { it.id == row.locationId }
                                                ?.let { onOpenDay(it, day) }
                                        },
                                        onDelete = { selectedRow = row },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The sheet is in composition only while showAdd is true, so its saveable fields are dropped
    // on close and every opening starts fresh.
    if (showAdd) {
        PlacementTeamDayAddSheet(
            service = service,
            onDismiss = { showAdd = false },
        )
    }
    // The dialog text and the removal both use the row captured here, not a later value of
    // selectedRow.
    selectedRow?.let { row ->
        AlertDialog(
            onDismissRequest = { selectedRow = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedRow = null
                        scope.launch { service.removeTeamDay(row) }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Odstrani") }
            },
            dismissButton = {
                TextButton(onClick = { selectedRow = null }) { Text("Prekliči") }
            },
            title = { Text("Odstrani dan ekipe?") },
            text = {
                val team = PlacementCatalog.teamDayLabel(row).lowercase()
                Text(
                    row.locationName + ": " + team + ", " + PlacementDay.weekdayName(row.day) + " " + PlacementDay.format(row.day) + ".",
                )
            },
        )
    }
}

/** Glava dneva: dan v tednu in datum, za bližnje dni (do 13 dni naprej)
 *  še odmik od danes. */
internal fun dayHeader(day: String, today: String): String {
    // Example: a day one after today gives "<weekday> <date> · jutri", and five days ahead gives
    // "… · čez 5 dni".
    val base = PlacementDay.weekdayName(day) + " " + PlacementDay.format(day)
    // Any result outside 0..13, for example 14 or -1, leaves the tag null, so only the weekday and
    // date are returned.
    val n = PlacementDay.between(today, day)
    val tag = when {
        n == 0 -> "danes"
        n == 1 -> "jutri"
        n in 2..13 -> "čez $n dni"
        else -> null
    }
    return if (tag != null) "$base \u00B7 $tag" else base
}

@Composable
private fun TeamDayRow(
    row: PlacementTeamDayDTO,
    canEdit: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // The whole row is clickable; the delete IconButton handles its own taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PlacementTeamChip(team = row.team, task = row.task)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                row.locationName,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Locked with lockedByName "X" gives "zaklenjeno (X)", locked without a name gives
            // "zaklenjeno", and unlocked gives null.
            val zaklenjeno = if (row.locked) {
                val who = row.lockedByName?.let { " ($it)" } ?: ""
                "zaklenjeno$who"
            } else {
                null
            }
            // listOfNotNull drops the null parts, so an unlocked row shows only the task text,
            // with no trailing separator.
            Text(
                listOfNotNull(PlacementCatalog.teamTask(row.task), zaklenjeno)
                    .joinToString(" \u00B7 "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The creator column appears only when a name is known.
        row.createdByName?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Zaklenjene vrstice ni mogoče brisati; namesto gumba je ključavnica.
        if (row.locked) {
            // The lock is shown whether or not canEdit is set. Its 12dp padding around a 24dp icon
            // matches the 48dp size of the delete IconButton, keeping the columns aligned.
            Icon(
                Icons.Filled.Lock,
                contentDescription = "Zaklenjeno v plošči",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(12.dp),
            )
        } else if (canEdit) {
            // onDelete only selects the row; removal happens in the parent's confirmation dialog.
            IconButton(onClick = onDelete) {
                Icon(
                    Icons.Outlined.Delete,
                    "Odstrani vrstico",
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/** Obrazec za dodajanje vrstice: lokacija, datum, ekipa; opozori, če je
 *  ekipa tisti dan že dodeljena drugje. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlacementTeamDayAddSheet(
    service: PlacementsService,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully rather than at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // An empty id means no location is chosen. It disables "Naprej" and "Gotovo" and skips the
    // conflict check.
    var locationId by rememberSaveable { mutableStateOf("") }
    // Starts from PlacementDay.today(), not service.today.
    var day by rememberSaveable { mutableStateOf(PlacementDay.today()) }
    // The shown code only moves step from "setup" to "ekipe"; there is no way back except
    // cancelling.
    var step by rememberSaveable { mutableStateOf("setup") } // "setup" | "ekipe"
    // The default team "A" appears selected only if PlacementCatalog.teams contains "A".
    var rawTeam by rememberSaveable { mutableStateOf("A") }
    var pickerOpen by remember { mutableStateOf(false) }
    var showDate by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so the warning follows each change of team, day or
    // location.
    val conflict = if (locationId.isEmpty()) null
    else service.teamConflict(rawTeam, day, locationId)
    // Keyed on service.locations but built from sortedLocations. The leading "" entry lets the
    // user clear the choice again.
    val items: List<Pair<String, String>> = remember(service.locations) {
        listOf("" to "Izberi") + service.sortedLocations.map { it.id to it.name }
    }
    // Falls back to "Izberi" for the empty id and for an id no longer present in locations.
    val selectedName = service.locations.firstOrNull { it.id == locationId }?.name
        ?: "Izberi"
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "Nova vrstica načrta",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )

            // The team step hides the location and date fields; the values chosen earlier stay in
            // state.
            if (step == "ekipe") {
                Text("Katera ekipa?", color = Color(0xFF888888))
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // weight(1f) gives every chip an equal share of the row.
                    PlacementCatalog.teams.forEach { t ->
                        FilterChip(
                            selected = rawTeam == t,
                            modifier = Modifier.weight(1f),
                            onClick = { rawTeam = t },
                            label = { Text(t, maxLines = 1) },
                        )
                    }
                }
            } else {
                ExposedDropdownMenuBox(
                    expanded = pickerOpen,
                    onExpandedChange = { pickerOpen = it },
                ) {
                    // Read-only, so the field changes only through the menu; menuAnchor ties the
                    // menu's position to it.
                    OutlinedTextField(
                        value = selectedName,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Lokacija") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(pickerOpen) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                    )
                    ExposedDropdownMenu(
                        expanded = pickerOpen,
                        onDismissRequest = { pickerOpen = false },
                    ) {
                        // Picking "Izberi" resets locationId to "", which disables "Naprej" again.
                        items.forEach { (id, name) ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = { locationId = id; pickerOpen = false },
                            )
                        }
                    }
                }

                val dateLabel = PlacementDay.format(day)
                OutlinedTextField(
                    value = dateLabel,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Datum") },
                    trailingIcon = {
                        TextButton(onClick = { showDate = true }) { Text("spremeni") }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Kolizija je le opozorilo, dodajanje ostane mogoče.
            if (conflict != null) {
                // Only the warning is shown; no button is disabled because of a conflict.
                Text(
                    "Ekipa ${conflict.team} je na tisti dan dodelila lokacijo ${conflict.locationName}.",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onDismiss) { Text("Prekliči") }
                if (step == "ekipe") {
                    TextButton(
                        onClick = {
                            // Zapre šele po dodajanju, sicer bi se obseg korutine preklical.
                            if (!saving) {
                                saving = true
                                scope.launch {
                                    // onDismiss runs only if addTeamDay returns normally. If it
                                    // throws, the coroutine ends and the sheet stays open.
                                    try {
                                        service.addTeamDay(rawTeam, day, locationId)
                                        onDismiss()
                                    } finally {
                                        saving = false
                                    }
                                }
                            }
                        },
                        enabled = !saving && locationId.isNotEmpty() && rawTeam.isNotEmpty(),
                    ) { Text("Gotovo") }
                } else {
                    // Moving to the team step needs a location but does not check the date.
                    TextButton(
                        onClick = { step = "ekipe" },
                        enabled = locationId.isNotEmpty(),
                    ) { Text("Naprej") }
                }
            }
        }
    }
    if (showDate) {
        // The dialog is drawn outside the sheet. It starts from the current day and replaces it
        // with the value its callback returns.
        IsoDatePickerDialog(day, { showDate = false }) { day = it }
    }
}
