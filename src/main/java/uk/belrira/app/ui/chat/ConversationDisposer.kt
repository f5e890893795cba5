/*
 * A disposal callback that clears the store's open conversation when its effect is disposed.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.DisposableEffectResult

import uk.belrira.app.core.chat.ChatStore

internal class ConversationDisposer(
        private val chat: ChatStore,
        private val conversationId: String,
    ) : DisposableEffectResult {
        override fun dispose() {
            // The id is compared first, so a different conversation opened in the meantime stays
            // set.
            if (chat.openConversationId == conversationId) chat.openConversationId = null
        }
    }
