/*
 * Suspending pass-through that hands a pending voice attachment, the pending list and the sending
 * flag to sendVoice for one conversation.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import uk.belrira.app.core.chat.ChatPendingAttachment
import uk.belrira.app.core.chat.ChatStore

internal suspend fun sendVoiceAttachment(
    chatStore: ChatStore,
    convId: String,
    pendingState: SnapshotStateList<ChatPendingAttachment>,
    sending: MutableState<Boolean>,
    attachment: ChatPendingAttachment,
) {
    // The state objects are passed on as they are, so sendVoice receives the caller's own list and
    // flag instances.
    sendVoice(chatStore, convId, pendingState, sending, attachment)
}
