/*
 * Loads program instances through the cache on each load() call and publishes the list, a busy
 * flag and the last failure message as Compose state.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.ProgramInstanceDTO

/**
 * Loads the list of program instances through the cache and exposes it,
 * together with loading and error state, as Compose state.
 */
class ProgramsService(
    private val api: ApiClient,
    private val cache: DataCache
) {
    /**
     * Starts empty and changes only through the assign callback passed to the cache.
     */
    var programs by mutableStateOf<List<ProgramInstanceDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load() {
        isLoading = true
        // Cleared first so a message from an earlier failed call does not outlive a new attempt.
        errorMessage = null
        try {
            cache.load(
                key = "programs",
                serializer = ListSerializer(ProgramInstanceDTO.serializer()),
                publish = { programs = it },
                fetch = {
                    api.request(
                        "GET",
                        "programs",
                        null,
                        emptyMap(),
                        true,
                        ListSerializer(ProgramInstanceDTO.serializer())
                    )
                }
            )
        } catch (e: Exception) {
            // Failures from the cache or request land here, and programs keeps whatever it last
            // held.
            errorMessage = e.message
        } finally {
            // Runs on success and failure alike, so the busy flag is reset whenever load() ends.
            isLoading = false
        }
    }
}
