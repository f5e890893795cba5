package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Участник чата.
 */
@Serializable
data class ChatParticipantDTO(
    val userId: String,
    val name: String,
    val email: String = "",
    val role: String = "",
    val joinedAt: String = "",
    val lastReadAt: String? = null,
    val leftAt: String? = null
)
