/*
 * Keeps a location's year comparison in Compose state, so readers recompose on change. load
 * fetches it through DataCache under a per-location key, with isLoading set for the whole call.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationYearComparisonDTO

class LocationYearComparisonService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var comparison by mutableStateOf<LocationYearComparisonDTO?>(null); private set
    var isLoading by mutableStateOf(false); private set
    /**
     * Unlike the other two fields, errorMessage has a public setter, so callers can clear it.
     */
    var errorMessage by mutableStateOf<String?>(null)

    /**
     * Loads the year comparison through [DataCache], publishing each result
     * to [comparison]. Exceptions are surfaced in [errorMessage].
     */
    suspend fun load(locationId: String) {
        // Clearing errorMessage first keeps a stale error from showing beside a new result.
        isLoading = true; errorMessage = null
        try {
            cache.load(
                key = "year-comparison:$locationId",
                serializer = LocationYearComparisonDTO.serializer(),
                publish = { comparison = it },
                fetch = {
                    api.request(
                        "GET",
                        "locations/$locationId/year-comparison",
                        null,
                        emptyMap(),
                        true,
                        LocationYearComparisonDTO.serializer(),
                    )
                },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            // Runs on success and failure alike, so isLoading never stays true after load returns
            // or throws.
            isLoading = false
        }
    }
}
