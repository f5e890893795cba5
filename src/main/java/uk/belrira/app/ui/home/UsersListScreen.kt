/*
 * The users module. Users and locations load together on entry and on each refresh request; the
 * locations only feed the detail sheet's location picker. The search text filters the users by
 * name, email or role, and the filtered list is split into pending users and the others for
 * UsersListScreenContent. Tapping a user opens UserDetailSheet; the approve button of a pending
 * user opens a sheet of approvable roles, and picking one approves the user with that role.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.RoleLabels

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsersListScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val usersService = remember { UsersService(container.api, container.cache) }
    val locationsService = remember { LocationsService(container.api, container.cache) }
    val scope = rememberCoroutineScope()
    val search = rememberSaveable { mutableStateOf("") }
    val selected = remember { mutableStateOf<TenantUserDTO?>(null) }
    val approving = remember { mutableStateOf<TenantUserDTO?>(null) }

    // coroutineScope waits for both loads that reload starts.
    LaunchedEffect(Unit) { coroutineScope { reload(usersService, locationsService) } }
    RefreshOnRequest { coroutineScope { reload(usersService, locationsService) } }

    val users = usersService.users
    val query = search.value.trim()
    val filtered = remember(users, query) {
        if (query.isEmpty()) users
        else users.filter {
            it.name.contains(query, ignoreCase = true) ||
                it.email.contains(query, ignoreCase = true) ||
                RoleLabels.label(it.role).contains(query, ignoreCase = true)
        }
    }
    val pending = remember(filtered) { filtered.filter { it.status == "pending" } }
    val others = remember(filtered) { filtered.filter { it.status != "pending" } }

    Scaffold(
        topBar = { BelriraTopBar("Uporabniki", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        UsersListScreenContent(
            padding = padding,
            search = search,
            usersService = usersService,
            filtered = filtered,
            pending = pending,
            others = others,
            auth = container.auth,
            selected = selected,
            approving = approving,
        )
    }

    selected.value?.let { user ->
        UserDetailSheet(
            user = user,
            service = usersService,
            locations = locationsService.locations,
            onDismiss = { selected.value = null },
        )
    }

    // The sheet closes once the approval succeeded; a failure stays open with the service's error.
    approving.value?.let { user ->
        ModalBottomSheet(onDismissRequest = { approving.value = null }) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                Text("Potrdi: ${user.name}", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Izberi vlogo, s katero uporabnik dobi dostop.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                usersService.actionError?.let { ErrorText(it) }
            }
            ApproveRoleSheetContent(onPick = { role ->
                scope.launch {
                    if (approveUser(usersService, user, role)) approving.value = null
                }
            })
        }
    }
}
