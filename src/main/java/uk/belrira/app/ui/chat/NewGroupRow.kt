/*
 * Draws a full-width tappable row for starting a new group, for use inside a lazy list item: a
 * tinted circular badge holding a group icon, a bold label that stretches to fill the width, and a
 * trailing chevron.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * "Nova skupina" row: group icon, label and chevron; tapping it calls [onNewGroup].
 */
@Composable
fun LazyItemScope.NewGroupRow(onNewGroup: () -> Unit) {
    // clickable comes before padding, so the tap target and ripple cover the padded area too;
    // swapping the order would shrink the target to the inner content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onNewGroup() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A 44dp circle filled with the accent colour at 15% alpha, so the 22dp icon centred in it
        // sits on a faint tint of its own colour.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(MessengerStyle.blue.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Groups,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MessengerStyle.blue,
            )
        }
        // weight(1f) gives the label all width left after the badge, the chevron and the two 12dp
        // gaps, which pins the chevron to the row's end.
        Text(
            "Nova skupina",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        // Both icons pass a null contentDescription, so accessibility services announce only the
        // label.
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.outline,
        )
    }
}
