/*
 * Serializable record pairing a conversation ID with one AssistantMessageDTO.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AssistantMessageUpdatedPayload(
    val conversationId: String,
    val message: AssistantMessageDTO,
)
