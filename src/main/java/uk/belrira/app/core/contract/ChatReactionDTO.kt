package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Реакция на сообщение.
 */
@Serializable
data class ChatReactionDTO(
    val emoji: String,
    val userId: String,
    val userName: String
)
