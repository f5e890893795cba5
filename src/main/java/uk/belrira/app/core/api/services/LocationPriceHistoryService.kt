/*
 * Loads a location's price history for a chosen number of days through DataCache. It publishes the
 * history, a loading flag and the last error as Compose state.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationPriceHistoryDTO

class LocationPriceHistoryService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var history by mutableStateOf<LocationPriceHistoryDTO?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * The setter is public so callers can clear the message; load also clears it at the start of
     * each attempt.
     */
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load(locationId: String, days: Int) {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                key = "price-history:$locationId:$days",
                serializer = LocationPriceHistoryDTO.serializer(),
                publish = { history = it },
                fetch = {
                    api.get<LocationPriceHistoryDTO>(
                        "locations/$locationId/price-history",
                        query = mapOf("days" to days.toString()),
                    )
                },
            )
        } catch (e: Exception) {
            // Any failure from the cache or the request ends here as a message, so load never
            // throws it to the caller.
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }
}
