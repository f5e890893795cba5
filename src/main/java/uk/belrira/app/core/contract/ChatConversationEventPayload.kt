package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** Payload of a chat conversation event. */
@Serializable
data class ChatConversationEventPayload(
    val conversationId: String,
    val reason: String,
    val userId: String? = null,
    val at: String = "",
)
