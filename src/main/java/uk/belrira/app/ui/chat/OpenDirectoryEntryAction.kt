/*
 * Wraps the open action for one directory entry as a plain () -> Unit callback. Each invoke passes
 * the held scope, store, navigator and the entry's id to openChat.
 */
package uk.belrira.app.ui.chat

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private fun openDirectoryEntryAction(
    entry: ChatDirectoryEntryDTO,
    scope: CoroutineScope,
    chat: ChatStore,
    nav: NavHostController,
): () -> Unit = { openChat(scope, chat, nav, entry.id) }

/** Opens (or creates) the direct conversation with the user and shows it; nothing on failure. */
internal fun openChat(
    scope: CoroutineScope,
    chat: ChatStore,
    nav: NavHostController,
    userId: String,
) {
    scope.launch {
        chat.openDirectConversation(userId)?.let { nav.navigate("chat/$it") }
    }
}
