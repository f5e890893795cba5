/*
 * Suspending wrapper that asks the chat store for one conversation's older messages.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.chat.ChatStore

internal suspend fun loadOlder(
    chatStore: ChatStore,
    convId: String,
) {
    chatStore.loadOlderMessages(convId)
}
