/*
 * Holds the recent booth photos for one location as Compose state and fills them through the data
 * cache. The cache receives a key, a serializer, a setter for photos and a network fetch.
 * isLoading and errorMessage bracket each loadRecent call so the UI can show progress and failure.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.serializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

/** Nedavne fotografije fotobootha na lokaciji. */
class BoothPhotosService(private val api: ApiClient, private val cache: DataCache) {
    var photos by mutableStateOf<List<LocationRecentBoothPhotoDTO>>(emptyList())
        private set
    var isLoading: Boolean by mutableStateOf(false)
        private set
    /**
     * Has no private setter, so callers can clear the error.
     */
    var errorMessage: String? by mutableStateOf(null)

    suspend fun loadRecent(locationId: String, limit: Int = 6) {
        isLoading = true
        errorMessage = null
        try {
            // The key includes the limit, so loads with limit 6 and limit 12 are cached under
            // separate entries.
            cache.load(
                "recent-photos:$locationId:$limit",
                serializer<List<LocationRecentBoothPhotoDTO>>(),
                { photos = it },
                {
                    api.request(
                        "GET",
                        "locations/$locationId/recent-photos",
                        null,
                        mapOf("limit" to limit.toString()),
                        true,
                        serializer<List<LocationRecentBoothPhotoDTO>>(),
                    )
                },
            )
        } catch (e: Exception) {
            // Any exception, including an ApiException, ends up here as its message, and photos
            // are not cleared.
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }
}
