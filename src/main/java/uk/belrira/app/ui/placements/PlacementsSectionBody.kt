/*
 * Lists the given placements in order, each as a PlacementRow drawn against the service's today
 * and separated by dividers. Tapping a row passes its placement id to onOpenPlacement.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO

@Suppress("ktlint", "LongLine")
@Composable
internal fun ColumnScope.PlacementsSectionBody(
    placementsOnDay: List<PlacementDTO>,
    service: PlacementsService,
    onOpenPlacement: (String) -> Unit,
) {
    // An empty list renders nothing. Dividers appear only between rows, never before the
    // first.
    placementsOnDay.forEachIndexed { index, placement ->
        if (index > 0) HorizontalDivider()
        PlacementRow(
            placement = placement,
            today = service.today,
            modifier = Modifier.clickable { onOpenPlacement(placement.id) },
        )
    }
}
