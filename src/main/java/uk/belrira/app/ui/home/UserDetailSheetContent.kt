/*
 * The user detail sheet of the users list. UserDetailSheet holds the sheet's state and shows
 * UserDetailSheetContent in a bottom sheet: a header with a busy spinner, the read-only info card
 * (UserInfoCard), the approve card for a pending user, the edit card, the password reset card
 * (PasswordCard), the chat and delete actions for other users, and the inline messages. Deleting
 * asks for confirmation in a dialog first. Every action runs through runUserDetailSheet, which
 * holds the shared busy flag while it works.
 */
package uk.belrira.app.ui.home

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.AppContainer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PasswordResetLinkDTO
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.LabeledRow
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusPill
import uk.belrira.app.core.ui.UserStatusLabels

/**
 * Detail rows of a tenant user followed by the user's status. An extension on ColumnScope, so it
 * must be invoked inside a Column; the rows stack there in the order written.
 */
@Composable
internal fun ColumnScope.UserInfoCard(user: TenantUserDTO) {
    LabeledRow("E-pošta", user.email)
    LabeledRow("Ustvarjen", DashboardFormatters.dateTime(user.createdAt))
    // Skips the phone row for both null and empty values, so a blank number never shows as an
    // empty row.
    if (!user.phone.isNullOrEmpty()) {
        LabeledRow("Telefon", user.phone)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the label take the leftover width, which pushes the pill to the row's
        // end.
        Text("Stanje", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // The wording and the color both come from UserStatusLabels for the same status, so
        // the pill's text and color stay matched.
        StatusPill(UserStatusLabels.label(user.status), UserStatusLabels.color(user.status))
    }
}

// Password reset actions shown inside the user detail sheet's card.
@Composable
internal fun ColumnScope.PasswordCard(
    scope: CoroutineScope,
    service: UsersService,
    user: TenantUserDTO,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    resetLink: MutableState<PasswordResetLinkDTO?>,
    context: Context,
    clipboard: ClipboardManager,
) {
    // Each row reads busy.value, which subscribes this composable to busy changes and blocks a new
    // action while busy is true.
    HomeActionRow(
        icon = Icons.Default.Email,
        label = "Pošlji povezavo po e-pošti",
        onClick = {
            runUserDetailSheet(scope, busy) { UserDetailSheetSendPasswordReset(service, user) { message.value = it } }
        },
        enabled = !busy.value,
    )
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
    HomeActionRow(
        icon = Icons.Default.Link,
        label = "Ustvari povezavo za deljenje",
        onClick = {
            runUserDetailSheet(scope, busy) { UserDetailSheetCreatePasswordResetLink(service, user) { resetLink.value = it } }
        },
        enabled = !busy.value,
    )
    // Reading the value once into a local lets the null check smart-cast, and every child and
    // button lambda below then uses that same link.
    val link = resetLink.value
    if (link != null) {
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Wrapping the text this way lets the user select and copy the URL by hand as well as
            // with the button.
            SelectionContainer {
                PasswordResetLinkText(link = link)
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                TextButton(onClick = { shareResetLink(context, link) }) { Text("Deli…") }
                TextButton(onClick = { copyResetLink(clipboard, link, message) }) { Text("Kopiraj") }
                // The weighted spacer takes up the free width, which pushes the expiry label to
                // the row's end.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "Velja do ${DashboardFormatters.dateTime(link.expiresAt)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                )
            }
        }
    }
}

/**
 * Wrapping the send intent in createChooser shows the system picker every time instead of a
 * remembered default app.
 */
private fun shareResetLink(context: Context, link: PasswordResetLinkDTO) {
    val intent =
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, link.url)
        }
    context.startActivity(Intent.createChooser(intent, "Deli povezavo"))
}

private fun copyResetLink(
    clipboard: ClipboardManager,
    link: PasswordResetLinkDTO,
    message: MutableState<String?>,
) {
    // Only the URL goes to the clipboard, not the expiry shown beside it.
    clipboard.setText(AnnotatedString(link.url))
    // This writes to the same message state the email action uses, so the latest outcome replaces
    // any earlier one.
    message.value = "Povezava je kopirana."
}

/**
 * The sheet's scrollable body. hasChanges and trimmedName arrive already computed, so this only
 * forwards them. The MutableState values are handed on to the cards; only busyState and
 * messageState are also read here, by the header and the message area. It is called with the
 * sheet's ColumnScope, but lays out everything inside its own Column rather than using that scope.
 */
@Composable
internal fun UserDetailSheetContent(
    user: TenantUserDTO,
    isSelf: Boolean,
    service: UsersService,
    onDismiss: () -> Unit,
    busyState: MutableState<Boolean>,
    approveRoleState: MutableState<String>,
    scope: CoroutineScope,
    messageState: MutableState<String?>,
    hasChanges: Boolean,
    trimmedName: String,
    roleState: MutableState<String>,
    statusState: MutableState<String>,
    locationIdState: MutableState<String>,
    nameState: MutableState<String>,
    sortedLocations: List<LocationDTO>,
    resetLinkState: MutableState<PasswordResetLinkDTO?>,
    context: Context,
    clipboard: ClipboardManager,
    container: AppContainer,
    confirmDeleteState: MutableState<Boolean>,
) {
    // verticalScroll lets the long form scroll, and imePadding keeps the lower fields above
    // the on-screen keyboard. The 8 dp spacing separates every header, card and footer.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 32.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Custom centered header.
        androidx.compose.foundation.layout.Row(
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // Dismissing only calls onDismiss; closing the sheet is left to whoever supplied
            // that callback.
            TextButton(onClick = onDismiss) { Text("Nazaj") }
            // weight(1f) gives the title all the width that the button and the 64 dp box
            // leave, so it is centred between them.
            androidx.compose.material3.Text(
                "Uporabnik",
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            // The fixed 64 dp slot keeps the title from shifting when the spinner appears or
            // disappears.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.width(64.dp),
                contentAlignment = androidx.compose.ui.Alignment.CenterEnd,
            ) {
                // Reflects whichever card last set the shared busyState, not just one action.
                if (busyState.value) {
                    androidx.compose.material3.CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        }
        // ---- Info card ----
        SectionHeader(user.name)
        DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) { UserInfoCard(user) }
        // ---- Approve-pending card ----
        if (user.status == "pending") {
            SectionHeader("Čaka na potrditev")
            // The approve card gets approveRoleState, separate from the roleState used by the
            // edit card, so the role picked for approval does not change the edit form.
            DashboardCard(contentPadding = PaddingValues(0.dp)) { ApproveInvoiceCardContent(user, service, onDismiss, scope, approveRoleState, busyState, messageState) }
            SectionFooter(
                "Uporabnik se je registriral sam; s potrditvijo dobi dostop z izbrano vlogo."
            )
        }
        // ---- Edit card ----
        SectionHeader("Uredi")
        DashboardCard(contentPadding = PaddingValues(0.dp)) {
            // Gets the same busyState and messageState as the other cards, so its saves block
            // and report like the rest.
            UserDetailSheetColumnContent(hasChanges, trimmedName, scope, user, roleState, statusState, locationIdState, service, onDismiss, nameState, isSelf, sortedLocations, busyState, messageState)
        }
        if (isSelf) {
            SectionFooter("Lastne vloge in stanja ne moreš spremeniti.")
        }
        // ---- Password reset ----
        SectionHeader("Geslo")
        // The password card also gets resetLinkState, context and clipboard, which no other
        // card receives.
        DashboardCard(contentPadding = PaddingValues(0.dp)) { PasswordCard(scope, service, user, busyState, messageState, resetLinkState, context, clipboard) }
        // ---- Danger zone ----
        if (!isSelf) {
            Spacer(Modifier.height(4.dp))
            // The chat card opens a direct conversation; it is given the container instead of the
            // service and gets no messageState.
            DashboardCard(contentPadding = PaddingValues(0.dp)) { ChatActionContent(scope, container, user, onDismiss, busyState) }
            Spacer(Modifier.height(4.dp))
            // confirmDeleteState is passed only to this card and not to the chat card above it.
            DashboardCard(contentPadding = PaddingValues(0.dp)) { DeleteActionContent(busyState, confirmDeleteState) }
            SectionFooter(
                "Brisanje je trajno; uporabnik izgubi dostop do plošče in aplikacije."
            )
        }
        // ---- Inline messages ----
        messageState.value?.let { DashboardCard { BodySmallText(it) } }
        // Service errors are rendered separately from messageState, so both message cards can
        // be visible at the same time.
        service.actionError?.let { DashboardCard { ErrorText(it) } }
    }
}

/**
 * Bottom sheet for one user of the list. The edit fields start from the user's values, and
 * hasChanges compares them with the user as loaded; locations feed the location picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UserDetailSheet(
    user: TenantUserDTO,
    service: UsersService,
    locations: List<LocationDTO>,
    onDismiss: () -> Unit,
) {
    val container = LocalAppContainer.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val isSelf = user.id == container.auth.user?.id
    val nameState = remember(user.id) { mutableStateOf(user.name) }
    val roleState = remember(user.id) { mutableStateOf(user.role) }
    val statusState = remember(user.id) { mutableStateOf(user.status) }
    // An empty id stands for "no location", as in the location picker.
    val locationIdState = remember(user.id) { mutableStateOf(user.locationId ?: "") }
    // Approval offers only the approvable roles, starting from the user's own role when it is one.
    val approveRoleState = remember(user.id) {
        mutableStateOf(user.role.takeIf { it in UsersService.approvableRoles } ?: UsersService.approvableRoles.first())
    }
    val busyState = remember(user.id) { mutableStateOf(false) }
    val messageState = remember(user.id) { mutableStateOf<String?>(null) }
    val resetLinkState = remember(user.id) { mutableStateOf<PasswordResetLinkDTO?>(null) }
    val confirmDeleteState = remember(user.id) { mutableStateOf(false) }
    val trimmedName = nameState.value.trim()
    val hasChanges = trimmedName != user.name ||
        roleState.value != user.role ||
        statusState.value != user.status ||
        locationIdState.value != (user.locationId ?: "")
    val sortedLocations = remember(locations) {
        val collator = Collator.getInstance(Locale("sl"))
        locations.sortedWith { a, b -> collator.compare(a.name, b.name) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        UserDetailSheetContent(
            user, isSelf, service, onDismiss, busyState, approveRoleState, scope, messageState,
            hasChanges, trimmedName, roleState, statusState, locationIdState, nameState,
            sortedLocations, resetLinkState, context, clipboard, container, confirmDeleteState,
        )
    }

    // The delete row only raises confirmDeleteState; the removal itself waits for this dialog.
    if (confirmDeleteState.value) {
        AlertDialog(
            onDismissRequest = { confirmDeleteState.value = false },
            confirmButton = {
                UserDetailSheetDeleteButton(scope, service, user, onDismiss, confirmDeleteState, busyState)
            },
            dismissButton = {
                TextButton(onClick = { confirmDeleteState.value = false }) { Text("Prekliči") }
            },
            title = { Text("Izbriši uporabnika?") },
            text = { Text("${user.name} izgubi dostop do plošče in aplikacije.") },
        )
    }
}

/**
 * Runs one sheet action in scope and keeps busy set while it works, so every card's actions are
 * disabled and the header spinner shows until it ends, also when it fails.
 */
internal fun runUserDetailSheet(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    block: suspend () -> Unit,
) {
    scope.launch {
        busy.value = true
        try {
            block()
        } finally {
            busy.value = false
        }
    }
}
