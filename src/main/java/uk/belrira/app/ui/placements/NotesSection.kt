/*
 * Section body that shows the placement's notes as one medium body-text paragraph with 4 dp
 * padding above and below, adding no label of its own and reading dto.notes on each invocation.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun ColumnScope.NotesSection(
    dto: PlacementDTO,
) {
    Text(
        text = dto.notes.orEmpty(), modifier = Modifier.padding(vertical = 4.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
