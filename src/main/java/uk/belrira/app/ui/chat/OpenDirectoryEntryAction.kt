/*
 * Wraps the open action for one directory entry as a plain () -> Unit callback. Each invoke passes
 * the held scope, store, navigator and the entry's id to openChat.
 */
package uk.belrira.app.ui.chat

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private class OpenDirectoryEntryAction(
    private val entry: ChatDirectoryEntryDTO,
    private val scope: CoroutineScope,
    private val chat: ChatStore,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() = openChat(scope, chat, nav, entry.id)
}
