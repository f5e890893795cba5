/*
 * Serializable payload for a change to an app suggestion; only authorUserId may be omitted, in
 * which case it is null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AppSuggestionChangedPayload(
    val suggestionId: String,
    val authorUserId: String? = null,
    val status: String,
    val change: String,
)
