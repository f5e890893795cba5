/*
 * Shows who entered the placement and when it last changed, both as labelled rows drawn in the
 * muted tint.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.LabeledRow

internal class HistorySection(private val dto: PlacementDTO, private val muted: Color) : Function3<ColumnScope, Composer?,
    Int, Unit> {
  override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) {
    // The creator row is skipped when no name is known; the last-change row always shows, with
    // updatedAt formatted by DashboardFormatters.dateTime.
    if (dto.createdByName != null)
      LabeledRow(label = "Vpisal", text = dto.createdByName, tint = muted)
    LabeledRow(
        label = "Zadnja sprememba",
        text = DashboardFormatters.dateTime(iso = dto.updatedAt),
        tint = muted,
    )
  }
}
