/*
 * Fills a section column with a placement's contract rows: kind and status as catalog labels, an
 * optional fixed monthly amount and an optional muted note. It is called with the
 * ColumnScope as its receiver, and the rows do not use it.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.LabeledRow

@Composable
internal fun ColumnScope.ContractContent(
    placement: PlacementDTO,
    muted: Color,
) {
    // Raw kind and status values go through PlacementCatalog to get their display labels, and
    // both rows always show.
    LabeledRow(label = "Vrsta", value = PlacementCatalog.contractKind(placement.contractKind))
    LabeledRow(label = "Stanje", value = PlacementCatalog.contractStatus(placement.contractStatus))
    val fixed = placement.fixedMonthlyEurCents
    // Null, zero or negative cents hide the row; 150000 cents would be passed to the formatter
    // with currency EUR.
    if (fixed != null && fixed > 0) {
        LabeledRow(label = "Fiksno mesečno", value = DashboardFormatters.money(fixed, "EUR"))
    }
    // The note appears only when it is non-null, in the muted colour with vertical padding.
    placement.contractNote?.let { note ->
        Text(
            note,
            style = MaterialTheme.typography.bodyMedium,
            color = muted,
            modifier = Modifier.padding(vertical = 6.dp),
        )
    }
}
