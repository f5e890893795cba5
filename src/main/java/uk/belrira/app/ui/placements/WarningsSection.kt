/*
 * Lists a placement's problems as warning lines: first one red Report line per conflicting
 * placement, then one orange Warning line per general warning. Empty lists produce no lines.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composer
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay

internal class WarningsSection(private val dto: PlacementDTO) : Function3<ColumnScope, Composer?, Int, Unit> {
  override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) {
    for (ref in dto.conflictList)
      // Each conflict message names the other placement and the span from its setupFrom to its
      // teardownTo, as formatted by PlacementDay.formatRange.
      WarningLine(
          icon = Icons.Default.Report,
          message = "Box je hkrati na »${ref.name}« (" +
              PlacementDay.formatRange(ref.setupFrom, ref.teardownTo) + ").",
          tint = PlacementColors.red,
      )
    for (warning in dto.warningList)
      WarningLine(
          icon = Icons.Default.Warning,
          message = warning.message,
          tint = PlacementColors.orange,
      )
  }
}
