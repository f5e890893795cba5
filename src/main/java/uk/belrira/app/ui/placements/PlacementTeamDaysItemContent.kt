/*
 * Renders a lazy-list card that lets the user toggle whether past days are shown and, only when
 * editable is true, start assigning a team to a day. Both controls write to MutableState objects
 * passed in by the caller, so the caller owns that state and reacts to it. This card never reads
 * adding and never sets it back to false.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.ui.DashboardCard

/** Card with the "show past days" switch and, when editable, the action for assigning a team to a day. */
@Composable
internal fun LazyItemScope.PlacementTeamDaysItemContent(
    editable: Boolean,
    adding: MutableState<Boolean>,
    showPast: MutableState<Boolean>,
) {
    DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
        Row(
            modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f makes the label take all the width left after the switch, which pushes the
            // switch to the end of the row even with Arrangement.Start.
            Text(
                text = "Pokaži pretekle dneve",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            // The switch is controlled: it shows showPast.value and changes only when the callback
            // writes the new value back.
            Switch(
                checked = showPast.value,
                onCheckedChange = { showPast.value = it },
            )
        }
        // When editable is false, neither the divider nor the action row is composed, so the card
        // holds only the switch row.
        if (editable) {
            HorizontalDivider()
            ActionRow(
                icon = Icons.Default.GroupAdd,
                label = "Določi ekipo na dan",
                onClick = { adding.value = true },
            )
        }
    }
}
