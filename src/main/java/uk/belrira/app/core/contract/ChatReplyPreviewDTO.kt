/*
 * Serializable preview of the message a chat message replies to: its id, sender, kind and text.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class ChatReplyPreviewDTO(
    val id: String,
    val senderName: String,
    val kind: String = "text",
    val body: String? = null,
    val deletedAt: String? = null,
)
