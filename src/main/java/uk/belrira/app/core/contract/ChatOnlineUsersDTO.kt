/*
 * Serializable list of online user ids, which is empty when the field is absent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class ChatOnlineUsersDTO(
    val userIds: List<String> = emptyList()
)
