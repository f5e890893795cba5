/*
 * Kotlinx-serializable record of one comment on a suggestion; authorUserId and fromAdmin have
 * defaults, so payloads may omit them, while createdAt stays a plain string.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AppSuggestionCommentDTO(
    val id: String,
    val suggestionId: String,
    val authorUserId: String? = null,
    val authorName: String,
    val fromAdmin: Boolean = false,
    val body: String,
    val createdAt: String,
)
