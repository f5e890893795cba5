/*
 * Section body that shows the placement's notes as one medium body-text paragraph with 4 dp
 * padding above and below, adding no label of its own and reading dto.notes on each invocation.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementDTO

internal class NotesSection(private val dto: PlacementDTO) : Function3<ColumnScope, Composer?, Int,
    Unit> {
  override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) {
    Text(
        text = dto.notes, modifier = Modifier.padding(vertical = 4.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
  }
}
