package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** A user entry in the chat directory. */
@Serializable
data class ChatDirectoryEntryDTO(
    val id: String,
    val name: String,
    val email: String = "",
    val role: String = "",
)
