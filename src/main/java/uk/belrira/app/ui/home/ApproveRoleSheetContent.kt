/*
 * Renders the list of roles that can be approved inside a caller's column and reports the chosen
 * role string through onPick when a row is tapped. Each row looks up its role in roleDescriptions
 * for an icon and subtitle and gets its title from RoleLabels. Rows follow the order of
 * UsersService.approvableRoles.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.ui.DashboardTheme
import uk.belrira.app.core.ui.RoleLabels

/**
 * Clickable list of the roles that can be approved, separated by inset dividers. An extension on
 * ColumnScope, so it can only be called from inside a Column; the rows and dividers stack in that
 * column.
 */
@Composable
internal fun ColumnScope.ApproveRoleSheetContent(onPick: (String) -> Unit) {
    UsersService.approvableRoles.forEachIndexed { index, role ->
        val desc = roleDescriptions[role]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onPick(role) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon has no content description, so screen readers take the row's meaning
            // from its texts.
            Icon(desc?.icon ?: Icons.Default.Person, null, Modifier.size(30.dp), tint = DashboardTheme.primary)
            // Weight 1f gives the text column all the width the two icons leave, which pushes
            // the chevron to the far end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(RoleLabels.label(role),
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold))
                Text(
                    text = desc?.text.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Icon(Icons.Default.ChevronRight, null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
        }
        // Only draws dividers between rows. For three roles (indices 0 to 2) dividers follow
        // rows 0 and 1, and an empty list draws nothing.
        if (index < UsersService.approvableRoles.lastIndex) {
            // The 58dp inset is 16dp row padding + 30dp icon + 12dp spacing, so the divider
            // starts under the text rather than the icon.
            HorizontalDivider(modifier = Modifier.padding(start = 58.dp))
        }
    }
}
