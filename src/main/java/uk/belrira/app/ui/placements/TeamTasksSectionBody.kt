/*
 * Draws one row per team task from PlacementCatalog, each with one button per catalog team, then
 * one muted note per conflict passed in. Each button's state comes from three inputs: the
 * service's team-day assignments, its cross-location conflict check, and the busy key of a running
 * save. Taps go to onTeam with the task and the team.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementTeamDayDTO

@Suppress("ktlint", "LongLine")
@Composable
internal fun ColumnScope.TeamTasksSectionBody(
    conflicts: List<PlacementTeamDayDTO>,
    service: PlacementsService,
    day: String,
    location: LocationDTO,
    busyKey: String?,
    editable: Boolean,
    onTeam: (String, String) -> Unit,
    muted: Color,
) {
    for ((index, task) in PlacementCatalog.teamTasks.withIndex()) {
        // Dividers appear only between task rows, so the first row has none.
        if (index > 0) HorizontalDivider()
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                PlacementCatalog.teamTask(task),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            for (team in PlacementCatalog.teams) {
                // Only the first assignment for this team, day and location counts.
                val holder =
                    service.teamDays.firstOrNull {
                        it.team == team && it.day == day && it.locationId == location.id
                    }
                // With no holder the safe call gives null, which never equals a task, so the
                // button shows as unselected.
                val inTask = holder?.task == task
                // This is non-null when the team is held on this day at another location. It
                // both disables the button and sets its conflict flag.
                val elsewhere = service.teamConflict(team, day, location.id)
                // The busy key has the form task-team, so only the button being saved shows
                // progress. For example, task A and team 2 give A-2.
                val saving = busyKey == "$task-$team"
                // Read-only while another location holds the team that day or a save is running.
                TeamButton(
                    team,
                    inTask,
                    saving,
                    editable && elsewhere == null && busyKey == null,
                    elsewhere != null,
                    { onTeam(task, team) },
                )
            }
        }
    }
    // Conflict notes follow all task rows, one per entry, naming the team and the other
    // location.
    conflicts.forEach { held ->
        Text(
            "Ekipa ${held.team} je ta dan na lokaciji ${held.locationName}.",
            modifier = Modifier.padding(vertical = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = muted,
        )
    }
}
