/*
 * Renders the conversation at the given index as a messenger row. It reads the current user id and
 * the online user ids from the store on each composition.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatConversationDTO

@Composable
internal fun LazyItemScope.ChatConversationItem(
    items: List<ChatConversationDTO>,
    chat: ChatStore,
    nav: NavHostController,
    index: Int,
) {
    val dto = items[index]
    val meUserId = chat.meUserId
    val onlineUserIds = chat.onlineUserIds
    // The callback is remembered per nav and dto, so it stays the same object across
    // recompositions; a conversation with id 42 navigates to "chat/42".
    val openChat = remember(nav, dto) { { nav.navigate("chat/${dto.id}") } }
    MessengerConversationRow(dto, meUserId, onlineUserIds, openChat)
}
