/*
 * Loads a location's recent booth sessions and hourly session stats through DataCache, publishing
 * results as Compose state. Each load clears its own error first and, if the cache load or request
 * throws, stores the exception message there; only the hourly load toggles a loading flag.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.BoothSessionDTO
import uk.belrira.app.core.contract.BoothSessionHourlyDTO

class LocationSessionsService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var sessions by mutableStateOf<List<BoothSessionDTO>?>(null)
        private set
    var hourly by mutableStateOf<BoothSessionHourlyDTO?>(null)
        private set
    var hourlyLoading by mutableStateOf(false)
        private set
    /**
     * Unlike the other state, both error fields have public setters, so callers can clear them
     * directly.
     */
    var errorMessage by mutableStateOf<String?>(null)
    var hourlyError by mutableStateOf<String?>(null)

    suspend fun loadSessions(locationId: String) {
        errorMessage = null
        try {
            // Results reach sessions only through the callback passed to cache.load; the trailing
            // lambda is the network fetch, asking for at most 20 sessions.
            cache.load("booth-sessions:$locationId", ListSerializer(BoothSessionDTO.serializer()), { sessions = it }) {
                api.request(
                    "GET", "booth-sessions",
                    null,
                    mapOf("locationId" to locationId, "limit" to "20"),
                    true,
                    ListSerializer(BoothSessionDTO.serializer())
                )
            }
        } catch (e: Exception) {
            // An exception with no message leaves errorMessage null even though the load failed.
            errorMessage = e.message
        }
    }

    suspend fun loadHourly(locationId: String, days: Int) {
        hourlyLoading = true
        hourlyError = null
        try {
            // days is part of the key, so loadHourly(id, 7) and loadHourly(id, 30) are cached
            // separately.
            cache.load("booth-sessions/hourly:$locationId:$days", BoothSessionHourlyDTO.serializer(), { hourly = it }) {
                api.request(
                    "GET", "booth-sessions/hourly",
                    null,
                    mapOf("locationId" to locationId, "days" to days.toString()),
                    true,
                    BoothSessionHourlyDTO.serializer()
                )
            }
        } catch (e: Exception) {
            hourlyError = e.message
        } finally {
            // Runs on success and failure alike, so the flag never stays stuck on.
            hourlyLoading = false
        }
    }
}
