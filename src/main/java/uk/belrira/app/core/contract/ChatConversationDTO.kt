/*
 * Serializable chat conversation record holding participants, the latest message and unread or
 * muted state, plus a method that derives the title to show from them.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class ChatConversationDTO(
    val id: String,
    val kind: String,
    val title: String? = null,
    val createdByUserId: String? = null,
    val participants: List<ChatParticipantDTO> = emptyList(),
    val lastMessage: ChatMessageDTO? = null,
    val lastMessageAt: String? = null,
    val unreadCount: Int = 0,
    val muted: Boolean = false,
    val createdAt: String = "",
) {
    /**
     * Renderable title. For groups: explicit title, fallback to participant names. Otherwise the
     * names of the other active participants; with none left, the own name marked " (jaz)" or "Pogovor".
     */
    fun displayTitle(meUserId: String?): String {
        // A group whose title is null or blank falls through to participant names, as non-group
        // kinds always do.
        if (kind == "group" && !title.isNullOrBlank()) return title.trim()
        val others = participants.filter { it.userId != meUserId && it.leftAt == null }
        // Reached when only the viewer, or nobody active, remains; the " (jaz)" form needs the
        // viewer listed in participants.
        if (others.isEmpty()) return participants.firstOrNull { it.userId == meUserId }?.let { it.name + " (jaz)" }
            ?: "Pogovor"
        // For example, others named "Ana" and "Bor" give "Ana, Bor".
        return others.joinToString(", ") { it.name }
    }
}
