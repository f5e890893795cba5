/*
 * Serializable record keying a seq number, optional text and nullable tool name to one
 * conversation's message.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AssistantMessageDeltaPayload(
    val conversationId: String,
    val messageId: String,
    val seq: Int,
    val text: String = "",
    val activeTool: String? = null,
)
