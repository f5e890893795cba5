/*
 * Holds one assistant conversation's summary for kotlinx serialization.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; missing fields take these defaults.
 */
@Serializable
data class AssistantConversationDTO(
    val id: String,
    val title: String = "",
    val status: String = "open",
    val model: String = "",
    val messageCount: Int = 0,
    val totalCostMicros: Long = 0,
    val lastMessageAt: String? = null,
    val createdAt: String = "",
)
