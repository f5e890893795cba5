/*
 * Shows one day at one location: operating status, a task × team grid when team days are
 * available, the placements that cover the day, and edit actions for admins and location managers.
 * PlacementDayScreen owns the screen state (selected day, the label being saved, dialog flags) and
 * passes it to the top bar and the body, which hands values and callbacks down to DayContent.
 * DayContent reads the service's lists again on
 * every composition. Team taps and the end-of-operation confirmation launch suspend service calls
 * in the screen's coroutine scope, and new or existing placements open through navigation routes.
 * Days are ISO date strings compared with <= and >=, so string order is used as date order.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationOperatingHistoryDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDates
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementInput
import uk.belrira.app.core.ui.NoticeHost
import uk.belrira.app.core.ui.rememberSnackbarHostState

/**
 * Day screen: location info, team day assignment and the placements that run
 * on the selected day. Admins and location managers can edit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlacementDayScreen(
    nav: NavHostController,
    locationId: String,
    initialDay: String,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    // Keyed on container, so the service is looked up again only when the container instance
    // changes.
    val service = remember(container) { PlacementsServiceHolder.get(container) }
    val scope = rememberCoroutineScope()
    // A missing user or role makes the chain yield null, and null == true is false, so only a
    // signed-in admin or location_manager can edit.
    val canEdit = container.auth.user?.role?.let { it == "admin" || it == "location_manager" } == true
    // Not remembered, so it is re-evaluated on every recomposition; it stays null, and the body
    // shows a skeleton or an empty state, until service.locations holds an entry with this id.
    val location = service.locations.firstOrNull { it.id == locationId }
    // rememberSaveable keeps the chosen day across configuration changes; initialDay seeds it only
    // on first composition.
    val dayState = rememberSaveable { mutableStateOf(initialDay) }
    var day by dayState
    // "task-team" of the label being saved; while non-null, every team button is unclickable and
    // this one shows a spinner.
    val busyKey = remember { mutableStateOf<String?>(null) }
    val confirmEndState = remember { mutableStateOf(false) }
    var confirmEnd by confirmEndState
    val pickDateState = remember { mutableStateOf(false) }
    var pickDate by pickDateState

    val snackbarHostState = rememberSnackbarHostState()
    PlacementNotices(service, snackbarHostState)

    // Keyed on Unit, so it runs once per entry into composition; it loads only when no locations
    // are present, so an already filled service is not reloaded.
    LaunchedEffect(Unit) {
        if (service.locations.isEmpty()) service.load()
    }

    Scaffold(
        topBar = { PlacementDayScreenTopBar(location, onBack, dayState) },
        snackbarHost = { NoticeHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        PlacementDayScreenBody(location, service, canEdit, dayState, scope, nav, busyKey, pickDateState, confirmEndState, inner)
    }

    // onPick only replaces day; pickDate is cleared only through onDismiss, which the dialog
    // also calls after a pick.
    if (pickDate) {
        IsoDatePickerDialog(
            initial = day,
            onDismiss = { pickDate = false },
            onPick = { day = it },
        )
    }

    // The null check also smart-casts location for the dialog lambdas.
    if (confirmEnd && location != null) {
        AlertDialog(
            onDismissRequest = { confirmEnd = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmEnd = false
                    scope.launch {
                        // confirmEnd is cleared before the launch, so the dialog closes at once;
                        // validation problems come back as a service notice, not as an exception.
                        endPlacementLocation(service, location, dayState)
                    }
                }) { Text("Potrdi") }
            },
            dismissButton = {
                TextButton(onClick = { confirmEnd = false }) { Text("Prekliči") }
            },
            title = {
                Text("Zaključim obratovanje ${location.name} na ${PlacementDay.format(day)}?")
            },
            text = {
                Text("Ustvari se postavitev, ki obratuje samo na ta dan.")
            },
        )
    }
}

/**
 * Stateless apart from reading the service: it derives every section from the service and the
 * given day on each recomposition and reports user actions only through the callbacks.
 */
@Composable
private fun DayContent(
    service: PlacementsService,
    location: LocationDTO,
    day: String,
    canEdit: Boolean,
    busyTeam: String?,
    onPickDate: () -> Unit,
    onTeamDay: (String, String) -> Unit,
    onOpenPlacement: (String) -> Unit,
    onEnd: () -> Unit,
    onAdd: () -> Unit,
) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // Inclusive at both ends, so a placement is listed from its first setup day through its last
    // teardown day, ordered by setup start.
    val list = service.placements
        .filter { it.locationId == location.id && it.setupFrom <= day && day <= it.teardownTo }
        .sortedBy { it.setupFrom }
    // True when no placement at this location is both active and operating on or after day; an
    // active placement whose operatingTo is before day does not count, so ending is allowed again.
    val noActive = service.placements.none { it.locationId == location.id && it.isActive && it.operatingTo >= day }
    // teams already assigned elsewhere on this day
    val conflicts = PlacementCatalog.teams.mapNotNull { service.teamConflict(it, day, location.id) }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Stable keys let LazyColumn keep each section's state when the optional sections before
        // it appear or disappear.
        item(key = "day") {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        PlacementDay.format(day),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = onPickDate) { Text("Izberi dan") }
                }
                // Omitted when the service has no operating history for this location.
                service.history(location.id)?.let { OperatingInfo(it, day) }
            }
        }

        // The whole team section is hidden when team days are unavailable.
        if (service.teamDaysAvailable) {
            item(key = "teams") {
                // The selected team is found by string equality with this value.
                val assigned = service.teamOn(location.id, day)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Ekipa", style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        PlacementCatalog.teams.forEach { team ->
                            val taken = service.teamConflict(team, day, location.id) != null
                            // enabled needs edit rights, no save in flight and no conflict, so
                            // only one team save can run at a time; disabled only dims conflicting
                            // teams.
                            TeamButton(
                                label = team,
                                selected = team == assigned,
                                busy = team == busyTeam,
                                enabled = canEdit && busyTeam == null && !taken,
                                disabled = taken,
                                onClick = { onTeamDay(team, day) },
                            )
                        }
                    }
                    if (conflicts.isNotEmpty()) {
                        Text(
                            "Nekatere ekipe so ta dan na drugi lokaciji.",
                            color = muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }

        // The section is left out when no placement covers the day.
        if (list.isNotEmpty()) {
            item(key = "placements") {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Postavitve", style = MaterialTheme.typography.titleSmall)
                    list.forEach { placement ->
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clickable { onOpenPlacement(placement.id) }
                                .padding(vertical = 4.dp),
                        ) {
                            Text(placement.name, style = MaterialTheme.typography.bodyMedium)
                            // Shows the same setup-to-teardown span that the filter above uses.
                            Text(
                                PlacementDay.formatRange(placement.setupFrom, placement.teardownTo),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }

        // bottom actions
        if (canEdit) {
            item(key = "actions") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Enabled only when noActive holds, so ending is blocked while an active
                    // placement still operates on or after this day.
                    OutlinedButton(onClick = onEnd, enabled = noActive) { Text("Zaključi obratovanje") }
                    Button(onClick = onAdd) { Text("Nova postavitev") }
                }
            }
        }
    }
}

/**
 * Operating status + last service day + closest forecast.
 */
@Composable
internal fun OperatingInfo(history: LocationOperatingHistoryDTO, day: String) {
    // The last element of periods gives the last sale day, and the first forecast ending on or
    // after day is shown; an empty list yields null and hides that line.
    val lastSale = history.periods.lastOrNull()?.to
    val forecast = history.forecast.firstOrNull { it.to >= day }
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // history.open drives the icon, tint and text together.
            Icon(
                if (history.open) Icons.Default.Sensors else Icons.Default.Bedtime,
                null,
                modifier = Modifier.size(18.dp),
                tint = if (history.open) PlacementColors.green else muted,
            )
            Text(
                if (history.open) "Trenutno obratuje" else "Trenutno ne obratuje",
                color = if (history.open) PlacementColors.green else muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (lastSale != null) {
            Text("Zadnja prodaja: ${PlacementDay.format(lastSale)}",
                color = muted, style = MaterialTheme.typography.bodySmall)
        }
        if (forecast != null) {
            // Forecast span plus the label that confidenceLabel produces for its confidence value.
            Text("Napoved: ${PlacementDay.formatRange(forecast.from, forecast.to)} (${confidenceLabel(forecast.confidence)})",
                color = muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Fixed 38 by 30 chip. enabled controls clicks and disabled only sets 0.4 alpha, so non-editors
 * see full-opacity chips that cannot be clicked.
 */
@Composable
internal fun TeamButton(
    label: String,
    selected: Boolean,
    busy: Boolean,
    enabled: Boolean,
    disabled: Boolean,
    onClick: () -> Unit,
) {
    // Selected chips use the team colour, and white text or spinner keeps them readable.
    val bg = if (selected) PlacementColors.team else MaterialTheme.colorScheme.surfaceContainerHighest
    // alpha comes before clip and background, so the fill dims too; clickable comes after clip, so
    // the ripple follows the rounded shape.
    Box(
        modifier = Modifier
            .size(width = 38.dp, height = 30.dp)
            .alpha(if (disabled) 0.4f else 1f)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While busy, the label is replaced by a small spinner in the same contrast colour the
        // label would use.
        if (busy) {
            CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp,
                color = if (selected) Color.White else MaterialTheme.colorScheme.primary)
        } else {
            Text(label,
                color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Ends operation at [location] on [day] by creating a placement that operates
 * only that day. Setup starts at the location's creation date when that is a
 * valid date not after [day], otherwise on [day] itself.
 */
internal suspend fun setLocationEnd(service: PlacementsService, location: LocationDTO, day: String) {
    // take(10) keeps the date part of a timestamp; shorter values fail the length check, and a
    // creation date after day also falls back to day.
    val created = location.createdAt.take(10)
    val setupFrom =
        if (created.length == 10 && created <= day) created else day
    // Setup starts and ends on setupFrom, operation covers exactly day, and teardown runs from
    // day until seven days later; for example, with setupFrom on the creation date and day D,
    // operation is D to D and teardown D to D plus 7.
    val dates = PlacementDates(
        setupFrom = setupFrom,
        setupTo = setupFrom,
        operatingFrom = day,
        operatingTo = day,
        teardownFrom = day,
        teardownTo = PlacementDay.addDays(day, 7),
    )
    // Only the first validation message is shown, as an error notice, and nothing is created.
    PlacementDay.validate(dates).firstOrNull()?.let {
        service.notice = Notice(it, true)
        return
    }
    // Fixed values: no contract kind, contract signed, no fixed amount, status installed; the
    // location's country is kept only when PlacementCatalog lists it, otherwise SL.
    service.create(
        PlacementInput(
            name = location.name,
            locationId = location.id,
            country = PlacementCatalog.countries.firstOrNull { it == location.country } ?: "SL",
            contractKind = "none",
            contractStatus = "signed",
            fixedMonthlyEurCents = 0,
            boxId = location.boxId,
            status = "installed",
            dates = dates,
        )
    )
}

/** Slovenian wording of a forecast's confidence ("low", "medium", "high"); other values as they are. */
internal fun confidenceLabel(confidence: String): String = when (confidence) {
    "low" -> "nizka zanesljivost"
    "medium" -> "srednja zanesljivost"
    "high" -> "visoka zanesljivost"
    else -> confidence
}
