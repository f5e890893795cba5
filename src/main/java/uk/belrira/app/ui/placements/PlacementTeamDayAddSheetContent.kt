/*
 * Renders a bottom-sheet form that collects a location, a day, a task and a team, then asks the
 * placements service to record that assignment. Every form value lives in a MutableState owned by
 * the caller, so each control writes straight into shared state and the save handler reads it back
 * when tapped. The day picker is only requested here by setting a flag; the caller must show it
 * and write the chosen day back. A conflict passed in shows a warning and keeps saving disabled.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementTeamDayDTO

/** Bottom sheet content for assigning a team to a location on a given day. */
@Composable
internal fun ColumnScope.PlacementTeamDayAddSheetContent(
    locationName: String,
    locationOptions: List<Pair<String, String>>,
    locationId: MutableState<String>,
    conflict: PlacementTeamDayDTO?,
    day: MutableState<String>,
    pickingDay: MutableState<Boolean>,
    task: MutableState<String>,
    team: MutableState<String>,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    service: PlacementsService,
    saving: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Ekipa na dan", style = MaterialTheme.typography.titleLarge)
        // The picker is given the options and the current id, and a new selection is written
        // straight into locationId.
        PickerRow("Lokacija", locationName, locationOptions, locationId.value, { locationId.value = it })
        // Tapping only sets pickingDay to true; the caller must reset it and update day.
        DateRow("Dan", day.value, { pickingDay.value = true })
        // The first element of each pair is the key stored in task and the second is the label
        // shown, so a task value matching no key leaves every segment unselected.
        val tasks = PlacementCatalog.teamTasks.map { it to PlacementCatalog.teamTaskShort(it) }
        // itemShape(index, size) rounds only the outer corners of the first and last segments, so
        // the segments form one joined bar.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            tasks.forEachIndexed { index, pair ->
                SegmentedButton(
                    selected = task.value == pair.first,
                    onClick = { task.value = pair.first },
                    shape = SegmentedButtonDefaults.itemShape(index, tasks.size),
                ) { Text(pair.second) }
            }
        }
        // team stores the team code, shown as "Ekipa A" / "Ekipa B".
        val teams = PlacementCatalog.teams
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            teams.forEachIndexed { index, item ->
                SegmentedButton(
                    selected = team.value == item,
                    onClick = { team.value = item },
                    shape = SegmentedButtonDefaults.itemShape(index, teams.size),
                ) { Text("Ekipa $item") }
            }
        }
        // The warning names the team and location of the existing assignment for that day.
        if (conflict != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Warning, contentDescription = null, tint = PlacementColors.orange)
                Text("Ekipa ${conflict.team} je ta dan že na lokaciji ${conflict.locationName}.", color = PlacementColors.orange, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            // Cancelling only closes the sheet and leaves the shared form state as it is.
            TextButton(onClick = onDismiss) { Text("Prekliči") }
            Button(
                onClick = {
                    if (saving.value) return@Button
                    saving.value = true
                    scope.launch {
                        try {
                            // The day is already an ISO "YYYY-MM-DD" string, as the date picker
                            // writes it.
                            service.assignTeam(locationId.value, day.value, task.value, team.value)
                            onDismiss()
                        } catch (error: RuntimeException) {
                            // A RuntimeException from the call also closes the sheet, and no
                            // message is shown.
                            onDismiss()
                        } finally {
                            // Runs after either branch, so saving is cleared whether the call
                            // succeeds or throws.
                            saving.value = false
                        }
                    }
                },
                // Saving is only possible with a location chosen, no conflicting assignment and no save in progress.
                enabled = locationId.value.isNotEmpty() && conflict == null && !saving.value,
            ) { Text("Dodaj") }
        }
    }
}
