/*
 * Shows one action row that opens a chat with the given user. The click passes the
 * open-and-dismiss work to runUserDetailSheet along with the shared busy state.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.AppContainer
import uk.belrira.app.core.contract.TenantUserDTO

// MARK: - Action content

@Composable
internal fun ColumnScope.ChatActionContent(
    scope: CoroutineScope,
    container: AppContainer,
    user: TenantUserDTO,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // Enabled reads busy.value, so the row cannot be tapped while busy is true.
    HomeActionRow(
        Icons.AutoMirrored.Filled.Chat,
        "Odpri pogovor v Klepetu",
        onClick = {
            runUserDetailSheet(scope, busy) {
                // openUserChat dismisses the sheet only once a conversation id came back, so the
                // sheet stays open if opening fails.
                openUserChat(container, user, onDismiss)
            }
        },
        enabled = !busy.value,
    )
}
