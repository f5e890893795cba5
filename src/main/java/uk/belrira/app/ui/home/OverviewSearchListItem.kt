/*
 * Draws one entry of a search results card in a lazy list, given its index. The
 * entry comes from items, while the corner shape depends on the size of rows. Entries with a
 * location can be tapped: a tap hides the soft keyboard and then passes the entry to onSelect.
 * Entries without a location get no click handler and no chevron.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

@Composable
internal fun OverviewSearchListItem(
    items: List<BoxLocationRow>,
    rows: List<BoxLocationRow>,
    cardColor: Color,
    keyboard: SoftwareKeyboardController?,
    onSelect: (BoxLocationRow) -> Unit,
    index: Int,
) {
    // Throws IndexOutOfBoundsException when index falls outside items.
    val row = items[index]
    // A single row is rounded all around; otherwise the first row rounds its top corners and the last its bottom.
    val shape =
        when {
            // This case is checked first, so a lone row at index 0 gets all four corners
            // rounded rather than only its top ones.
            rows.size == 1 -> RoundedCornerShape(26.dp)
            index == 0 -> RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp)
            // Example: with three rows, index 2 rounds its bottom corners and index 1 falls
            // through to the square else branch.
            index == rows.lastIndex -> RoundedCornerShape(bottomEnd = 26.dp, bottomStart = 26.dp)
            else -> RoundedCornerShape(0.dp)
        }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = cardColor,
                shape = shape
            )
    ) {
        // The divider sits above each row after the first. Its 38.dp start padding keeps it
        // off the leading edge.
        if (index > 0) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 38.dp)
            )
        }

        if (row.location != null) {
            // The click lambda is remembered against keyboard, onSelect and row, so it is
            // rebuilt only when one of them changes.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = remember(
                            keyboard,
                            onSelect,
                            row
                        ) {
                            {
                                // The keyboard is hidden before onSelect runs. A null
                                // controller skips the hiding but the row is still selected.
                                keyboard?.hide()
                                onSelect(row)
                            }
                        }
                    )
                    .padding(end = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the row view the width left over after the trailing
                // chevron.
                BoxLocationRowView(
                    row = row,
                    modifier = Modifier.weight(1f)
                )

                Icon(
                    imageVector = Icons.Filled.ChevronRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                )
            }
        } else {
            // With no location, the view gets no weight modifier, so it is not laid out
            // against a chevron.
            BoxLocationRowView(
                row = row
            )
        }
    }
}
