/*
 * Fetches one location's overview through DataCache under a key per location. It exposes the
 * overview, a loading flag and the last error as Compose state.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationOverviewDTO

class LocationOverviewService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    /**
     * load does not clear this, so the last overview stays until present assigns the new one.
     */
    var overview by mutableStateOf<LocationOverviewDTO?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load(locationId: String) {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                key = "location-overview:$locationId",
                serializer = LocationOverviewDTO.serializer(),
                publish = { overview = it },
                fetch = { api.get<LocationOverviewDTO>("locations/$locationId/overview") },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            // This runs in finally, so the flag drops even when the load throws.
            isLoading = false
        }
    }
}
