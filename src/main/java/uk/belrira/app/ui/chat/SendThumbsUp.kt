/*
 * Sends a fixed quick reply to a conversation by delegating to sendQuick with the caller's sending
 * flag.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.chat.ChatStore

internal suspend fun sendThumbsUp(
    chatStore: ChatStore,
    convId: String,
    sending: MutableState<Boolean>,
) {
    sendQuick(chatStore, convId, sending, "\uD83D\uDC4D")
}
