/*
 * Renders a placement's team days as rows in a column and, for editors, two actions that open team
 * assignment for one day. Each row shows the team chip, the task label from PlacementCatalog, and
 * the weekday with the formatted day from PlacementDay. Clicks reach the caller through onOpenDay
 * as a location id and a day string.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.GroupRemove
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementTeamDayDTO

@Composable
fun ColumnScope.TeamsSectionContent(
    days: List<PlacementTeamDayDTO>,
    muted: Color,
    editable: Boolean,
    location: LocationDTO?,
    p: PlacementDTO,
    today: String,
    onOpenDay: (String, String) -> Unit,
) {
    // An empty list shows only this placeholder, but the edit actions below still appear.
    if (days.isEmpty()) {
        Text("Ekipa še ni določena.", style = MaterialTheme.typography.bodyMedium, color = muted, modifier = Modifier.padding(vertical = 6.dp))
    }
    days.forEach { d ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The task text takes all free width through weight(1f), so the date sits at the row's
            // right edge.
            PlacementTeamChip(d.team, d.task)
            Text(
                text = PlacementCatalog.teamTask(d.task),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "${PlacementDay.weekdayName(d.day)} ${PlacementDay.format(d.day)}",
                style = MaterialTheme.typography.bodySmall,
                color = muted,
            )
        }
    }
    // Both actions need a location, because its id is the first argument passed to onOpenDay.
    if (editable && location != null) {
        HorizontalDivider()
        // First setup day that isn't already past, or the first setup day if the whole setup is over
        val setupDay = maxOf(p.setupFrom, today).takeIf { it <= p.setupTo } ?: p.setupFrom
        ActionRow(Icons.Default.GroupAdd, "Določi ekipo za postavitev") { onOpenDay(location.id, setupDay) }
        // Teardown is not clamped to today, so this always opens teardownFrom.
        ActionRow(Icons.Default.GroupRemove, "Določi ekipo za razstavitev") { onOpenDay(location.id, p.teardownFrom) }
    }
}
