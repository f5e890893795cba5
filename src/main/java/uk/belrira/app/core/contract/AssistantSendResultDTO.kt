/*
 * Kotlinx-serializable record pairing a user message id with an assistant message id.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AssistantSendResultDTO(
    val userMessageId: String,
    val assistantMessageId: String
)
