/*
 * Serializable payload that pairs a conversation id with the chat message it carries.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageEventPayload(
    val conversationId: String,
    val message: ChatMessageDTO
)
