/*
 * The list of the placement-day screen: the day with its operating history, the task × team grid
 * when team days are available, the placements that cover the day, and for editors the actions
 * for a new placement and for ending operation on the day. Everything is derived from the service
 * and the given day on each recomposition; user actions go out through the callbacks.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog

@Composable
internal fun DayContent(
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
            item(key = "placements") { DayContentItem3(placementsOnDay, service, onEdit) }
        }
        if (editable) {
            item(key = "actions") { DayContentItem4(canSetEnd, onAddRange, onEndLocation, service) }
        }
    }
}
