/*
 * Records pending navigation targets as Compose state, so composables reading these fields
 * recompose when a push or link sets them; each open call pairs an id with the tab or module that
 * shows it.
 */
package uk.belrira.app.core.push

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DeepLinkRouter {

    var pendingChatConversationId by mutableStateOf<String?>(null)
    var requestedTab by mutableStateOf<String?>(null)

    var pendingSuggestionId by mutableStateOf<String?>(null)
    var requestedModule by mutableStateOf<String?>(null)

    var pendingPaymentCallback by mutableStateOf<String?>(null)

    fun openChat(conversationId: String) {
        pendingChatConversationId = conversationId
        requestedTab = "klepet"
    }

    fun openSuggestion(id: String) {
        pendingSuggestionId = id
        requestedModule = "predlogi"
    }

}
