/*
 * Shows a muted, padded line of text for an empty team-day list. One of two fixed texts is chosen
 * by showPast.value, and because that state is read during composition, the text changes whenever
 * the state changes.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Message shown when there are no team days to list. */
@Composable
internal fun LazyItemScope.PlacementTeamDaysEmptyMessage(
    showPast: MutableState<Boolean>,
) {
    Text(
        text =
            if (showPast.value) "Ni označenih ekip." else "Od danes naprej ni označenih ekip.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(16.dp),
    )
}
