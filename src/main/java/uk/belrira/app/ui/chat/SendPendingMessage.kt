/*
 * Forwards a pending send unchanged to send, passing the attachment list, store, conversation id
 * and the sending and draft states, with no logic of its own.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import uk.belrira.app.core.chat.ChatPendingAttachment
import uk.belrira.app.core.chat.ChatStore

internal suspend fun sendPendingMessage(
        pending: SnapshotStateList<ChatPendingAttachment>,
        chat: ChatStore,
        conversationId: String,
        sending: MutableState<Boolean>,
        draft: MutableState<String>,
    ) {
        send(pending, chat, conversationId, sending, draft)
    }
