/*
 * Builds the body of the users list: a search field bound to the caller's search text, above a
 * lazy list whose content depends on UsersService's loading and error state and on the filtered,
 * pending and others lists the caller has already computed. No filtering happens here. Filtered
 * only decides whether the empty state appears, while pending and others supply the rows. Taps
 * write the chosen user into selected or approving, which the caller holds. The only call back
 * into the service is the retry in the error item.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.SearchField

/**
 * All state is hoisted: search, selected and approving are read and written here but owned by the
 * caller, so this composable keeps nothing of its own and simply recomposes when they change.
 */
@Composable
internal fun UsersListScreenContent(
    padding: PaddingValues,
    search: MutableState<String>,
    usersService: UsersService,
    filtered: List<TenantUserDTO>,
    pending: List<TenantUserDTO>,
    others: List<TenantUserDTO>,
    auth: AuthService,
    selected: MutableState<TenantUserDTO?>,
    approving: MutableState<TenantUserDTO?>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each keystroke goes straight into search.value, and the field is redrawn from that same
        // state on the next recomposition.
        SearchField(
            value = search.value,
            onValueChange = { search.value = it },
            placeholder = "Išči uporabnika",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The first matching case wins, so the spinner shows even when an error message is
            // also set, as long as no users are held.
            when {
                // The spinner and the error only replace the list when there are no users, so a
                // reload or a failed refresh keeps rows that were already loaded on screen.
                usersService.isLoading && usersService.users.isEmpty() -> {
                    item(key = "loading") { LoadingItem() }
                }
                usersService.errorMessage != null && usersService.users.isEmpty() -> {
                    item(key = "error") { ErrorItem(usersService) }
                }
                // This is also reached with no users at all when neither loading nor an error is
                // set, and then the no-users texts show.
                filtered.isEmpty() -> {
                    item(key = "empty") { EmptyItem(search) }
                }
                else -> {
                    // Čakajoči razdelek
                    if (pending.isNotEmpty()) {
                        item(key = "pending-header") { PendingHeader(pending) }
                        // Pending keys get a prefix, which keeps them apart from the plain ids
                        // used as keys in the others section; LazyColumn rejects duplicate keys
                        // across the whole list.
                        items(
                            pending,
                            key = { "pending-${it.id}" },
                        ) { user ->
                            UserRow(
                                user = user,
                                onOpen = { selected.value = it },
                                onApprove = { approving.value = it },
                            )
                        }
                        // This spacer and its fixed key exist only while the pending section is
                        // shown, and it separates that section from the all-users header.
                        item(key = "spacer") { SpacerItem() }
                    }
                    // Vsi uporabniki
                    item(key = "others-header") { OthersHeader(pending, others) }
                    // Others rows receive auth but no onApprove, so approval is only offered from
                    // pending rows.
                    items(
                        others,
                        key = { it.id },
                    ) { user ->
                        UserRow(
                            user = user,
                            auth = auth,
                            onOpen = { selected.value = it },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadingItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(48.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun ErrorItem(usersService: UsersService) {
    // The scope is tied to this item's composition, so a retry still running is cancelled if the
    // item leaves the list, for example when users arrive.
    val scope = rememberCoroutineScope()
    EmptyStateView(
        icon = Icons.Default.WifiOff,
        title = "Napaka na omrežju",
        subtitle = usersService.errorMessage,
        actionLabel = "Poskusi znova",
        onAction = { scope.launch { usersService.load() } },
    )
}

@Composable
private fun EmptyItem(search: MutableState<String>) {
    // A whitespace-only search counts as blank, so it shows the no-users texts rather than the
    // no-match ones.
    EmptyStateView(
        icon = Icons.Default.Group,
        title = if (search.value.isBlank()) "Ni uporabnikov" else "Ni zadetkov",
        subtitle = if (search.value.isBlank()) {
            "Ko se uporabniki prijavijo v orodje, se prikažejo tukaj."
        } else {
            "Poskusi drug izraz v iskanju."
        },
    )
}

@Composable
private fun PendingHeader(pending: List<TenantUserDTO>) {
    Text(
        text = "V PRIPRAVI (${pending.size})",
        style = PLType.mono(11),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}

@Composable
private fun SpacerItem() {
    Spacer(modifier = Modifier.padding(top = 8.dp))
}

/**
 * The count appears only when there is no pending section: 0 pending and 12 others gives VSI
 * UPORABNIKI (12), while 3 pending leaves the header without a count.
 */
@Composable
private fun OthersHeader(pending: List<TenantUserDTO>, others: List<TenantUserDTO>) {
    Text(
        text = if (pending.isEmpty()) "VSI UPORABNIKI (${others.size})" else "VSI UPORABNIKI",
        style = PLType.mono(11),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}

// Pending rows offer approval; the other rows depend on the caller's role.
@Composable
private fun UserRow(
    user: TenantUserDTO,
    auth: AuthService? = null,
    onOpen: (TenantUserDTO) -> Unit,
    onApprove: ((TenantUserDTO) -> Unit)? = null,
) {
    // amIDG is true only when auth is given and isDirectorOrGeneral is true; the null auth that
    // pending rows pass always gives false.
    UserRowView(
        user = user,
        amIDG = auth?.isDirectorOrGeneral == true,
        onTapRow = onOpen,
        onTapApprove = onApprove,
    )
}
