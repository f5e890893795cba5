/*
 * Keeps Compose-observable state for app suggestions in step with the server and a local
 * DataCache. load and loadDetail go through cache.load, which hands values to the apply lambdas
 * that set suggestions or detail. The mutating calls (create, setStatus, addComment) send a
 * request first. Only if it succeeds do they update the in-memory state and write it back under
 * the same cache keys the loaders read. Loading failures land in errorMessage and mutation
 * failures in actionError.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.AppSuggestionDTO

class AppSuggestionsService(private val api: ApiClient, private val cache: DataCache) {
    /**
     * The list shown to the UI. It is replaced wholesale, never mutated in place, so each change
     * is a new value the state can observe.
     */
    var suggestions by mutableStateOf<List<AppSuggestionDTO>>(emptyList())
        private set

    var detail by mutableStateOf<AppSuggestionDTO?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * The setter is public, so callers can clear the message after showing it.
     */
    var errorMessage by mutableStateOf<String?>(null)

    var actionError by mutableStateOf<String?>(null)

    /**
     * isLoading is reset in finally, so a failed fetch still ends the loading state.
     */
    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                key = "app-suggestions",
                serializer = ListSerializer(AppSuggestionDTO.serializer()),
                publish = { suggestions = it },
                fetch = {
                    api.get<List<AppSuggestionDTO>>("app-suggestions")
                }
            )
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }

    /**
     * Unlike load, this neither toggles isLoading nor clears errorMessage first. A failure here
     * overwrites the same errorMessage that load uses.
     */
    suspend fun loadDetail(id: String) {
        try {
            cache.load(
                key = "app-suggestion:$id",
                serializer = AppSuggestionDTO.serializer(),
                publish = { detail = it },
                fetch = {
                    api.get<AppSuggestionDTO>("app-suggestions/$id")
                }
            )
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    /**
     * Returns the created suggestion, or null after storing the failure text in actionError.
     */
    suspend fun create(screen: String, title: String, body: String): AppSuggestionDTO? {
        actionError = null
        return try {
            val dto = api.request(
                method = "POST",
                path = "app-suggestions",
                body = api.json.encodeToJsonElement(
                    CreateBody.serializer(),
                    CreateBody(screen, title, body)
                ),
                query = emptyMap(), retryOnUnauthorized = true,
                deserializer = AppSuggestionDTO.serializer()
            )
            // The new item goes to the front: with [a, b] and a new c, the list becomes [c, a, b].
            // Storing it under "app-suggestions" lets the next cached load show it too.
            suggestions = listOf(dto) + suggestions
            cache.store(
                value = suggestions,
                key = "app-suggestions",
                serializer = ListSerializer(AppSuggestionDTO.serializer())
            )
            dto
        } catch (e: Exception) {
            actionError = e.message
            null
        }
    }

    /**
     * Returns false on failure with the reason in actionError. The status string is sent exactly
     * as given.
     */
    suspend fun setStatus(id: String, status: String): Boolean {
        actionError = null
        return try {
            val dto = api.request(
                method = "PATCH",
                path = "app-suggestions/$id",
                body = api.json.encodeToJsonElement(StatusBody.serializer(), StatusBody(status)),
                query = emptyMap(), retryOnUnauthorized = true,
                deserializer = AppSuggestionDTO.serializer()
            )
            // The server's returned snapshot replaces the local copies, so detail and the list row
            // show what the server holds.
            apply(dto)
            true
        } catch (e: Exception) {
            actionError = e.message
            false
        }
    }

    suspend fun addComment(id: String, body: String): Boolean {
        actionError = null
        return try {
            val dto = api.request(
                method = "POST",
                path = "app-suggestions/$id/comments",
                body = api.json.encodeToJsonElement(CommentBody.serializer(), CommentBody(body)),
                query = emptyMap(), retryOnUnauthorized = true,
                deserializer = AppSuggestionDTO.serializer()
            )
            apply(dto)
            true
        } catch (e: Exception) {
            actionError = e.message
            false
        }
    }

    /** Replace `detail` and the matching list row from a fresh server snapshot. */
    private fun apply(updated: AppSuggestionDTO) {
        detail = updated
        cache.store(
            value = updated,
            key = "app-suggestion:${updated.id}",
            serializer = AppSuggestionDTO.serializer()
        )
        // If the id is not in the list (for example, the list was never loaded), indexOfFirst
        // gives -1. Only detail and its own cache entry are then updated.
        val index = suggestions.indexOfFirst { it.id == updated.id }
        if (index >= 0) {
            // Copying into a new list makes the assignment a new value. For example, with [a, b,
            // c] and an updated b, index 1 gives [a, b', c].
            suggestions = suggestions.toMutableList().also { it[index] = updated.copy() }
            cache.store(
                value = suggestions,
                key = "app-suggestions",
                serializer = ListSerializer(AppSuggestionDTO.serializer())
            )
        }
    }

    /**
     * These bodies are encoded with api.json and sent as the request JSON.
     */
    @Serializable
    private data class CreateBody(val screen: String, val title: String, val body: String)

    @Serializable
    private data class StatusBody(val status: String)

    @Serializable
    private data class CommentBody(val body: String)

    /**
     * setStatus does not check its argument against this list.
     */
    companion object {
        /** Known suggestion status values. */
        val statuses = listOf("open", "accepted", "in_progress", "done", "rejected")
    }
}
