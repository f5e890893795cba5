/*
 * Wraps one location group's camera rows in a dashboard card. The shared selectedSnapshot state is
 * passed through unchanged, so a snapshot chosen in any row reaches the caller.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.SurveillanceLocationGroup
import uk.belrira.app.core.ui.DashboardCard

/** Renders one location's cameras inside a card without inner padding. */
@Composable
internal fun DashboardCardItem(
    group: SurveillanceLocationGroup,
    selectedSnapshot: MutableState<String?>,
) {
    // Zero content padding leaves all spacing to the rows and dividers.
    DashboardCard(contentPadding = PaddingValues(0.dp)) {
        CameraRowsContent(group, selectedSnapshot)
    }
}
