/*
 * Shows who entered the placement and when it last changed, both as labelled rows drawn in the
 * muted tint.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.LabeledRow

@Composable
internal fun ColumnScope.HistorySection(
    dto: PlacementDTO,
    muted: Color,
) {
    // The creator row is skipped when no name is known; the last-change row always shows, with
    // updatedAt formatted by DashboardFormatters.dateTime.
    if (dto.createdByName != null)
      LabeledRow(label = "Vpisal", value = dto.createdByName, tint = muted)
    LabeledRow(
        label = "Zadnja sprememba",
        value = DashboardFormatters.dateTime(iso = dto.updatedAt),
        tint = muted,
    )
}
