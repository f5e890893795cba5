/*
 * Loads the booth session summary through DataCache and exposes it as Compose state, together with
 * a loading flag and the last error message for the UI to observe. Each loadSummary call raises
 * isLoading, clears errorMessage and runs the cached fetch, and it resets isLoading in finally
 * whether the fetch succeeds or fails.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.BoothSessionSummaryDTO

class SessionsService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var summary by mutableStateOf<BoothSessionSummaryDTO?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun loadSummary(locationId: String? = null) {
        isLoading = true
        errorMessage = null
        try {
            // A null or empty id gives an empty query map, so no locationId parameter is sent.
            val query = locationId?.takeIf { it.isNotEmpty() }
                ?.let { mapOf("locationId" to it) } ?: emptyMap()
            cache.load(
                key = "booth-sessions/summary:${locationId ?: "all"}",
                serializer = BoothSessionSummaryDTO.serializer(),
                publish = { summary = it },
            ) { api.get<BoothSessionSummaryDTO>("booth-sessions/summary", query = query) }
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }
}
