/*
 * Builds the profile screen, showing the signed-in account, the team list from a UsersService, and
 * a logout action behind a confirmation dialog. The team section picks one of four states
 * (loading, error, empty or list) from the service's isLoading, errorMessage and users values. The
 * own account and each team member are drawn by TenantUserRow, and the row whose id matches the
 * signed-in user gets the marker. Confirming logout runs LogoutAction (realtime disconnect, live
 * card and sales card teardown, then auth.logout) in a single coroutine.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardTheme
import uk.belrira.app.core.ui.ErrorView
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.RoleLabels
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusPill
import uk.belrira.app.core.ui.UserStatusLabels

/** Account info, team list, logout. */
@Composable
fun UserProfileScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val auth = container.auth
    val realtime = container.realtime
    // remember keeps one UsersService for the life of this composition, so its loaded users and
    // flags survive recomposition instead of being rebuilt on every redraw.
    val users = remember { UsersService(container.api, container.cache) }
    val scope = rememberCoroutineScope()
    val confirmLogoutState = remember { mutableStateOf(false) }
    var confirmLogout by confirmLogoutState

    // Keying on Unit makes this initial load run once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { users.load() }
    RefreshOnRequest { users.load() }

    // When auth.user is null, the own-account section is skipped entirely, but the team header and
    // logout item still appear.
    val me = auth.user
    val list = users.users

    Scaffold(
        topBar = { BelriraTopBar("Uporabnik", onBack = onBack) {} },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (me != null) {
                item("me-header") { SectionHeader("Moj račun") }
                item("me") {
                    // The signed-in user is copied into a TenantUserDTO so it can reuse the same
                    // row layout as team members, with isMe forcing the badge on.
                    TenantUserRow(
                        dto = TenantUserDTO(
                            id = me.id,
                            tenantId = me.tenantId,
                            name = me.name,
                            email = me.email,
                            role = me.role,
                            status = me.status,
                            createdAt = "",
                        ),
                        isMe = true,
                    )
                }
            }

            // The count is taken from list.size, so it reads 0 while loading or after a failed
            // load that left the list empty.
            item("users-header") { SectionHeader("Člani ekipe (${list.size})") }
            when {
                // Branch order matters because the loading and error branches only apply to an
                // empty list. For example, with isLoading true and three cached users, the else
                // branch still shows those three users.
                users.isLoading && list.isEmpty() -> item("loading") {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp),
                        horizontalArrangement = Arrangement.Center,
                    ) { CircularProgressIndicator() }
                }
                // orEmpty is needed here because errorMessage is a property of another object and
                // cannot be smart-cast after the null check.
                users.errorMessage != null && list.isEmpty() -> item("error") {
                    Box(Modifier.padding(16.dp)) { ErrorView(users.errorMessage.orEmpty()) }
                }
                list.isEmpty() -> item("empty") {
                    Text(
                        "Ni članov ekipe.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                else -> item("users") {
                    // All members sit inside one lazy item as a plain Column, so the whole team is
                    // composed at once rather than row by row.
                    Column {
                        list.forEach { user ->
                            TenantUserRow(dto = user, isMe = user.id == me?.id)
                        }
                    }
                }
            }

            // This item is outside the when block, so the logout and delete actions are available
            // whatever state the team list is in.
            item("account") {
                SectionHeader("Račun")
                UserProfileActions(auth, confirmLogoutState)
            }
        }
    }

    // The dialog is drawn outside the Scaffold and shows while confirmLogout is true. The dismiss
    // button, an outside tap and the confirm button all reset the flag.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmLogout = false
                    scope.launch {
                        // The flag is cleared before launching, so the dialog closes at once. The
                        // cleanup steps then run in sequence, and auth.logout, which revokes the
                        // server session and clears the tokens, runs last.
                        LogoutAction(realtime, container, auth)()
                    }
                }) { Text("Odjava", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }) { Text("Prekliči") }
            },
            title = { Text("Odjava") },
        )
    }
}

/**
 * Lays out one user as a header row with the name, an optional badge and a status pill, followed
 * by the email and the role label.
 */
@Composable
private fun TenantUserRow(dto: TenantUserDTO, isMe: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(dto.name, style = MaterialTheme.typography.titleMedium)
            if (isMe) {
                // RoundedCornerShape(50) means 50 percent corners, which turns the tinted badge
                // background into a pill.
                Text(
                    text = "Vi",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = DashboardTheme.primary,
                    modifier = Modifier
                        .background(DashboardTheme.primary.copy(alpha = 0.15f), RoundedCornerShape(50))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
            // The weighted Spacer takes up the leftover width, pushing the status pill to the
            // row's right edge.
            Spacer(Modifier.weight(1f))
            StatusPill(UserStatusLabels.label(dto.status), UserStatusLabels.color(dto.status))
        }
        Text(
            dto.email,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The role text is drawn at 70 percent of the variant color's alpha so it sits visually
        // below the email line.
        Text(
            RoleLabels.label(dto.role),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        )
    }
}
