/*
 * Turns opening an entry's conversation into a click handler.
 */
package uk.belrira.app.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

/**
 * Each tap launches a separate coroutine in scope; cancelling scope cancels opens still pending.
 */
internal fun directConversationClick(
    scope: CoroutineScope,
    chat: ChatStore,
    entry: ChatDirectoryEntryDTO,
    onOpen: (String) -> Unit,
): () -> Unit = {
    scope.launch {
        openEntryConversation(chat, entry, onOpen)
    }
}
