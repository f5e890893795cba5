/*
 * Renders one row of the chat directory as a lazy list's per-index item content. It looks up the
 * entry at the given index and shows an avatar, the entry's name and a role label side by side.
 * Tapping the row runs the handler built by chatEntryClick, using the held coroutine scope, chat
 * store and navigation controller.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO
import uk.belrira.app.core.ui.RoleLabels

@Composable
internal fun LazyItemScope.ChatListItemContent(
    items: List<ChatDirectoryEntryDTO>,
    scope: CoroutineScope,
    chat: ChatStore,
    nav: NavHostController,
    index: Int,
) {
    // The index must lie within items or this throws, so the lazy list that supplies it must
    // be sized from the same list.
    val dto = items[index]
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(scope, chat, nav, dto) { chatEntryClick(dto, scope, chat, nav) },
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(dto.name, size = 44.dp)
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(dto.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Text(
                RoleLabels.label(dto.role),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Opens the direct conversation with the tapped person and shows it. */
internal fun chatEntryClick(
    dto: ChatDirectoryEntryDTO,
    scope: CoroutineScope,
    chat: ChatStore,
    nav: NavHostController,
): () -> Unit = directConversationClick(scope, chat, dto) { conversationId -> nav.navigate("chat/$conversationId") }
