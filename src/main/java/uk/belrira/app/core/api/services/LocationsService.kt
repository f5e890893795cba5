/*
 * Exposes the location list, a loading flag and an error message as Compose state; load hands the
 * data cache a key, a list serializer, a callback that stores results into that state, and a
 * fetcher that requests the list from the API.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationDTO

class LocationsService(
    private val api: ApiClient,
    private val cache: DataCache
) {
    var locations by mutableStateOf<List<LocationDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                "locations",
                ListSerializer(LocationDTO.serializer()),
                { locations = it },
                { api.request("GET", "locations", null, emptyMap(), true, ListSerializer(LocationDTO.serializer())) }
            )
        } catch (e: Exception) {
            // A thrown exception's message may be null, which leaves errorMessage null.
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }
}
