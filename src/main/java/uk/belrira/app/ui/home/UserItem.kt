/*
 * Renders the entries of the lazy users list. UserRowView picks the row for one user: a pending
 * user gets PendingUserItem with its approve action, any other user gets UserItem. Both draw the
 * user in a rounded, surface-coloured, full-width box, and tapping it reports that user. UserItem
 * also tells the row whether the entry is the signed-in user, by comparing ids with the auth
 * service's current user.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardTheme
import uk.belrira.app.core.ui.RoleLabels
import uk.belrira.app.core.ui.StatusPill
import uk.belrira.app.core.ui.UserStatusLabels

/**
 * Pending rows offer approval through onTapApprove. For the other rows a trailing chevron marks
 * that the signed-in director or general manager (amIDG) can open and edit the user.
 */
@Composable
internal fun UserRowView(
    user: TenantUserDTO,
    amIDG: Boolean,
    onTapRow: (TenantUserDTO) -> Unit,
    onTapApprove: ((TenantUserDTO) -> Unit)?,
) {
    if (onTapApprove != null) {
        PendingUserItem(
            user = user,
            onClick = { onTapRow(user) },
            onApprove = { onTapApprove(user) },
        )
    } else {
        UserItem(
            user = user,
            auth = LocalAppContainer.current.auth,
            showChevron = amIDG,
            onClick = { onTapRow(user) },
        )
    }
}

@Composable
internal fun UserItem(
    user: TenantUserDTO,
    auth: AuthService,
    showChevron: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserDirectoryRow(
                user = user,
                isSelf = (user.id == auth.user?.id),
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 16.dp,
                        top = 8.dp,
                        end = 12.dp,
                        bottom = 8.dp,
                    ),
            )
            if (showChevron) {
                Icon(
                    Icons.Default.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                )
            }
        }
    }
}

/** A pending user: tapping the row opens the user, the button asks for the approval role. */
@Composable
internal fun PendingUserItem(
    user: TenantUserDTO,
    onClick: () -> Unit,
    onApprove: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.padding(end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserDirectoryRow(
                user = user,
                isSelf = false,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
            )
            FilledTonalButton(onClick = onApprove) { Text("Potrdi") }
        }
    }
}

/** Name (with a "Vi" badge for the signed-in user), email, role and location, and a status pill. */
@Composable
internal fun UserDirectoryRow(
    user: TenantUserDTO,
    isSelf: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    user.name,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (isSelf) {
                    Text(
                        text = "Vi",
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                        color = DashboardTheme.primary,
                        modifier = Modifier
                            .background(DashboardTheme.primary.copy(alpha = 0.15f), RoundedCornerShape(50))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            Text(
                user.email,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The location is added only when the user has one.
            Text(
                listOfNotNull(RoleLabels.label(user.role), user.locationName).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        StatusPill(UserStatusLabels.label(user.status), UserStatusLabels.color(user.status))
    }
}
