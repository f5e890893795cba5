package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * A single app suggestion, optionally carrying its comment thread.
 */
@Serializable
data class AppSuggestionDTO(
    val id: String,
    val tenantId: String,
    val number: Int,
    val authorUserId: String? = null,
    val authorName: String,
    val authorEmail: String? = null,
    val screen: String,
    val title: String,
    val body: String,
    val status: String,
    val commentCount: Int = 0,
    val lastCommentAt: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val doneAt: String? = null,
    val comments: List<AppSuggestionCommentDTO>? = null,
)
