/*
 * Draws the body of a placement-day screen inside the given padding: with a location it shows the
 * day's content, otherwise a loading skeleton or an empty state. All state objects belong to the
 * caller, so the pick-day and end-location callbacks only set flags for the caller to act on. A
 * task-team pick looks up any existing team-day entry, then runs the update on the given scope
 * while busyKey names the pick in progress. DayContent, the day's list itself, is below.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.SectionSkeleton
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import uk.belrira.app.core.contract.PlacementCatalog

@Composable
internal fun PlacementDayScreenBody(
    location: LocationDTO?,
    service: PlacementsService,
    editable: Boolean,
    day: MutableState<String>,
    scope: CoroutineScope,
    nav: NavHostController,
    busyKey: MutableState<String?>,
    pickingDay: MutableState<Boolean>,
    confirmEnd: MutableState<Boolean>,
    padding: PaddingValues,
) {
    Box(Modifier.fillMaxSize().padding(padding)) {
    // Reading location into a local lets the callbacks below capture a non-null value.
    val dto = location
    if (dto != null) {
        DayContent(
            service = service,
            location = dto,
            day = day.value,
            editable = editable,
            busyKey = busyKey.value,
            onPickDay = { pickingDay.value = true },
            onTaskTeamPicked = { task, team ->
                val key = "$task-$team"
                // Existing team-day entry for this team, day and location, if any
                val ids = service.teamDays.firstOrNull {
                    // All three fields must match; with no match, ids is null and is passed to
                    // updateTaskTeam as null.
                    it.team == team && it.day == day.value && it.locationId == dto.id
                }
                scope.launch {
                    // Task 3 with team 7 gives the key "3-7", which DayContent receives as
                    // busyKey to mark that pick; a later pick overwrites it.
                    busyKey.value = key
                    // runCatching drops any failure, so the next line still clears the busy
                    // key when the update throws.
                    runCatching { service.updateTaskTeam(dto.id, ids, task, team, day.value) }
                    busyKey.value = null
                }
            },
            onEdit = { id -> nav.navigate("placement/$id") },
            onAddRange = { nav.navigate("placement/new?locationId=${dto.id}&day=${day.value}") },
            onEndLocation = { confirmEnd.value = true },
        )
    } else if (service.isLoading) {
        // Shown only when there is no location yet and the service reports that it is loading.
        Column(
            Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { SectionSkeleton(4) }
    } else {
        EmptyState(
            icon = Icons.Default.EventBusy,
            title = "Lokacije ni",
            description = "Lokacija ni več v ploščici ali še ni naložena.",
        )
    }
    }
}

/**
 * The list of the placement-day screen: the day with its operating history, the task × team grid
 * when team days are available, the placements that cover the day, and for editors the actions
 * for a new placement and for ending operation on the day. Everything is derived from the service
 * and the given day on each recomposition; user actions go out through the callbacks.
 */
@Composable
private fun DayContent(
    service: PlacementsService,
    location: LocationDTO,
    day: String,
    editable: Boolean,
    busyKey: String?,
    onPickDay: () -> Unit,
    onTaskTeamPicked: (String, String) -> Unit,
    onEdit: (String) -> Unit,
    onAddRange: () -> Unit,
    onEndLocation: () -> Unit,
) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // Inclusive at both ends, so a placement is listed from its first setup day through its last
    // teardown day, ordered by setup start.
    val placementsOnDay = service.placements
        .filter { it.locationId == location.id && it.setupFrom <= day && day <= it.teardownTo }
        .sortedBy { it.setupFrom }
    // Ending is offered only while no active placement at this location operates on or after day.
    val canSetEnd = service.placements.none { it.locationId == location.id && it.isActive && it.operatingTo >= day }
    // Teams already labelled at another location on this day.
    val conflicts = PlacementCatalog.teams.mapNotNull { service.teamConflict(it, day, location.id) }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "day") { DayContentItem(day, onPickDay, service, location) }
        if (service.teamDaysAvailable) {
            item(key = "teams") {
                TeamTasksItem(editable, conflicts, service, day, location, busyKey, onTaskTeamPicked, muted)
            }
        }
        if (placementsOnDay.isNotEmpty()) {
            item(key = "placements") { DayPlacementsItem(placementsOnDay, service, onEdit) }
        }
        if (editable) {
            item(key = "actions") { DayActionsItem(canSetEnd, onAddRange, onEndLocation, service) }
        }
    }
}
