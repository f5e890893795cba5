/*
 * Carries one conversation message as serializable data; defaulted fields let decoding succeed
 * when text, blocks, status or seq are absent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only id, conversationId and role must be present when decoding; every other field falls back to
 * its default.
 */
@Serializable
data class AssistantMessageDTO(
    val id: String,
    val conversationId: String,
    val role: String,
    val text: String = "",
    val blocks: List<AssistantBlockDTO> = emptyList(),
    val status: String = "done",
    val error: String? = null,
    val seq: Int = 0,
    val activeTool: String? = null,
    val createdAt: String = "",
)
