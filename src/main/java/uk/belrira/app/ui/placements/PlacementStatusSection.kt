/*
 * Renders a placement's status block: a header row with the status badge, an optional phase label
 * and the country at the far end, then labelled rows for city, address and board location. Null
 * city or address rows are left out entirely, while the location row always appears, falling back
 * to fixed text when locationName is null.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.ui.LabeledRow

@Composable
internal fun ColumnScope.PlacementStatusSection(
    dto: PlacementDTO,
    phase: String,
    muted: Color,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      PlacementStatusBadge(status = dto.status)
      // The phase label appears only for active placements; for inactive ones the badge is
      // followed directly by the spacer.
      if (dto.isActive) {
        Text(
            text = PlacementDay.phaseLabel(phase), color = muted,
            style = MaterialTheme.typography.bodySmall,
        )
      }
      // This weighted spacer takes all leftover width, which pushes the country text to the row's
      // end edge.
      Spacer(modifier = Modifier.weight(1f))
      Text(
          text = PlacementCatalog.country(dto.country), color = muted,
          style = MaterialTheme.typography.bodySmall,
      )
    }
    if (dto.city != null)
      LabeledRow(label = "Kraj", value = dto.city)
    if (dto.address != null)
      LabeledRow(label = "Naslov", value = dto.address)
    LabeledRow(label = "Lokacija v plošči", value = dto.locationName ?: "še načrt")
}
