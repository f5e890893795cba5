/*
 * One tappable action line of a dashboard card: a tinted icon and a label. A disabled row is
 * dimmed and ignores taps.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.ui.DashboardTheme

/**
 * Lays out a full-width row with 16 dp side and 14 dp vertical padding, a 22 dp icon and the label
 * 12 dp apart, all vertically centred. Callers can pass iconTint; the default comes from
 * DashboardTheme.primary.
 */
@Composable
internal fun HomeActionRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    iconTint: Color = DashboardTheme.primary,
) {
    // Read once so that the disabled branch below can reuse the same theme colour at reduced
    // alpha.
    val labelColor = MaterialTheme.colorScheme.onSurface
    // clickable comes before padding, so the whole padded area takes the tap, not just the icon
    // and text; with enabled false the row ignores taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The icon has no content description, so accessibility services read only the label
        // beside it.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (enabled) iconTint else iconTint.copy(alpha = 0.4f),
        )
        // A disabled label keeps the onSurface colour at 40% alpha, the same fade the icon gets,
        // so both dim together.
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            color = if (enabled) labelColor else labelColor.copy(alpha = 0.4f),
        )
    }
}
