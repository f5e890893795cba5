package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** One user directory entry (id, name, email, role). */
@Serializable
data class UserDirectoryEntryDTO(val id: String, val name: String, val email: String = "", val role: String = "")
