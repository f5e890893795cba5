/*
 * Draws a full-width, tappable header for one section of a location list, with the section's
 * label, its row count and an expand or collapse icon. A tap adds or removes the section key in a
 * collapsed set that the caller owns and passes in.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementSections
import uk.belrira.app.core.ui.SectionHeader

@Composable
internal fun LazyItemScope.PlacementLocationSectionHeader(
    section: String,
    rows: List<LocationDTO>,
    isCollapsed: Boolean,
    collapsed: MutableState<Set<String>>,
) {
    // The toggle trusts isCollapsed to match whether section is in collapsed.value: if they
    // disagree, adding an existing key or removing a missing one leaves the set unchanged.
    Row(
        modifier = Modifier.fillMaxWidth().clickable {
            // Toggles this section in the set of collapsed sections
            collapsed.value = if (isCollapsed) collapsed.value - section else collapsed.value + section
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With three rows the text is the section's label, then " · 3"; weight(1f) gives it the
        // width the icon leaves.
        SectionHeader(
            text = "${PlacementSections.label(section)} · ${rows.size}",
            modifier = Modifier.weight(1f),
        )
        // ExpandMore shows while collapsed and ExpandLess while open, and the content description
        // follows the same flag.
        Icon(
            imageVector = if (isCollapsed) Icons.Filled.ExpandMore else Icons.Filled.ExpandLess,
            contentDescription = if (isCollapsed) "Razširi" else "Zloži",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
