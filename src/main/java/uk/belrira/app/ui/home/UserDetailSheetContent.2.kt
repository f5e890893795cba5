/*
 * Renders two reset actions, both disabled while busy is true, and passes each one to
 * runUserDetailSheet with the scope and busy flag. The email action writes its outcome to message,
 * and the create action fills resetLink. Once resetLink holds a value, an extra block shows the
 * link's URL as selectable text, share and copy buttons, and its formatted expiry. All state is
 * caller-owned MutableState, so this content recomposes whenever the launched work updates it.
 */
package uk.belrira.app.ui.home

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.PasswordResetLinkDTO
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardFormatters

// Password reset actions shown inside the user detail sheet's card.
@Composable
internal fun ColumnScope.UserDetailSheetContent(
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
            runUserDetailSheet(scope, busy) { sendResetLinkEmail(service, user, message) }
        },
        enabled = !busy.value,
    )
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
    HomeActionRow(
        icon = Icons.Default.Link,
        label = "Ustvari povezavo za deljenje",
        onClick = {
            runUserDetailSheet(scope, busy) { createResetLink(service, user, resetLink) }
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
                ResetLinkText(link = link)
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
