/*
 * Renders one selectable row of a group-creation list from the directory entry at a given index,
 * showing avatar, name, role label and a selection indicator. Every row built from the same
 * MutableState reads and writes one shared set of ids, so a toggle in any row recomposes the rows
 * that read it.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO
import uk.belrira.app.core.ui.RoleLabels

internal class NewGroupItemContent(
    private val items: List<ChatDirectoryEntryDTO>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val dto = items[index]
        val isSelected = selected.value.contains(dto.id)
        // Toggles this entry in the selection set
        val onToggle = remember(isSelected, dto) {
            {
                // A new set is assigned instead of changing the old one, so the MutableState sees
                // a change and triggers recomposition. Keying remember on isSelected and dto
                // rebuilds the lambda whenever either changes, so it never flips from a stale
                // flag.
                selected.value = if (isSelected) selected.value - dto.id else selected.value + dto.id
            }
        }
        // The click sits on the whole row, so tapping the avatar or the name also toggles.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ChatAvatar(name = dto.name, size = 40.dp)
            // weight(1f) gives the text the width left over after the 40 dp avatar, the 24 dp icon
            // and the gaps, which pushes the icon to the trailing edge.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(dto.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                Text(
                    RoleLabels.label(dto.role),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // For example, with the selection {"a"}, entry "a" shows a filled check and entry "b"
            // shows an outlined circle.
            if (isSelected) {
                Icon(
                    Icons.Default.CheckCircle,
                    "Izbran",
                    modifier = Modifier.size(24.dp),
                    tint = MessengerStyle.blue,
                )
            } else {
                Icon(
                    Icons.Outlined.Circle,
                    contentDescription = "Ni izbran",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.outline,
                )
            }
        }
    }
}
