/*
 * Holds one chat message for serialization, with nested attachment, reply-preview and reaction
 * records and timestamps kept as strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; id, conversationId, senderName, kind and
 * createdAt must always be present.
 */
@Serializable
data class ChatMessageDTO(
    val id: String,
    val conversationId: String,
    val senderId: String? = null,
    val senderName: String,
    val kind: String,
    val body: String? = null,
    val attachments: List<ChatAttachmentDTO> = emptyList(),
    val replyTo: ChatReplyPreviewDTO? = null,
    val reactions: List<ChatReactionDTO> = emptyList(),
    val editedAt: String? = null,
    val deletedAt: String? = null,
    val createdAt: String
)
