/*
 * Opens the direct conversation for a directory entry and hands its id on.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

internal suspend fun openEntryConversation(
    chat: ChatStore,
    entry: ChatDirectoryEntryDTO,
    onOpen: (String) -> Unit,
) {
    // onOpen runs only when a non-null id comes back.
    chat.openDirectConversation(entry.id)?.let(onOpen)
}
