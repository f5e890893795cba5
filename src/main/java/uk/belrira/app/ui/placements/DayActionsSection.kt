/*
 * Draws the action rows inside a day's PlacementSection and forwards each click to the callback
 * passed in; an end-operation row follows the new-placement row only when canSetEnd is true.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material3.HorizontalDivider
import uk.belrira.app.core.api.services.PlacementsService

@Composable
internal fun ColumnScope.DayActionsSection(
    onNewPlacement: () -> Unit,
    canSetEnd: Boolean,
    onSetEnd: () -> Unit,
    service: PlacementsService,
) {
    // No enabled flag is passed here, so unlike the end row this row does not depend on
    // service.isSaving.
    ActionRow(
        icon = Icons.Default.CalendarMonth,
        label = "Nova postavitev od tega dne",
        onClick = onNewPlacement,
    )
    // Ending the operation on this day is only offered when allowed, and disabled while saving.
    if (canSetEnd) {
      // The divider sits inside the check, so it appears only when there are two rows to separate.
      HorizontalDivider()
      ActionRow(
        icon = Icons.Default.EventAvailable,
        label = "Zaključi obratovanje na ta dan",
        onClick = onSetEnd,
        enabled = !service.isSaving,
      )
    }
}
