/*
 * Lists a placement's problems as warning lines: first one red Report line per conflicting
 * placement, then one orange Warning line per general warning. Empty lists produce no lines.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.Warning
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay

@Composable
internal fun ColumnScope.WarningsSection(
    dto: PlacementDTO,
) {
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
