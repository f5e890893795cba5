/*
 * Body of the "Kdo je zrihtal in deleži" section: who arranged the placement, then one line per
 * revenue share with its kind, recipient and percent.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.LabeledRow

@Composable
internal fun PreparedByContent(placement: PlacementDTO, muted: Color) {
    LabeledRow(label = "Zrihtal", value = placement.arrangedByName ?: "ni vpisano")
    if (placement.shareList.isEmpty()) {
        Text("Brez deležev.", style = MaterialTheme.typography.bodyMedium, color = muted, modifier = Modifier.padding(vertical = 6.dp))
    }
    placement.shareList.forEach { share ->
        HorizontalDivider()
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(Modifier.weight(1f)) {
                Text(share.name, style = MaterialTheme.typography.bodyMedium)
                Text(PlacementCatalog.shareKind(share.kind), style = MaterialTheme.typography.bodySmall, color = muted)
            }
            Text("${percentPlain(share.percent)} %", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
