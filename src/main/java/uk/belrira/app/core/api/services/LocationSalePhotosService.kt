/*
 * Fetches sale photos for a location's transactions and exposes them as Compose state keyed by
 * transaction id. load builds a key from the location and id set, and skips the request when that
 * key already loaded successfully.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.contract.LocationSalePhotoDTO

class LocationSalePhotosService(private val api: ApiClient) {
    var byTransactionId by mutableStateOf<Map<String, LocationRecentBoothPhotoDTO>>(emptyMap())
        private set
    var isLoading by mutableStateOf(false)
        private set

    private var loadedKey = ""

    suspend fun load(locationId: String, transactionIds: List<String>) {
        // Empty ids are dropped, duplicates removed and the rest sorted, so ["b","a","a"] and
        // ["a","b"] both give "a,b" and the same key.
        val ids = transactionIds.filter { it.isNotEmpty() }.toSet().sorted()
        if (ids.isEmpty()) return
        val key = "$locationId:${ids.joinToString(",")}"
        // loadedKey is set only after a successful response, so a failed load is retried on the
        // next call.
        if (key == loadedKey) return
        isLoading = true
        try {
            val list: List<LocationSalePhotoDTO> = api.request(
                "GET", "locations/$locationId/sale-photos",
                null,
                mapOf("transactionIds" to ids.joinToString(",")),
                true,
                ListSerializer(LocationSalePhotoDTO.serializer())
            )
            val map = mutableMapOf<String, LocationRecentBoothPhotoDTO>()
            // When several entries share a transaction id, the first one in the response is kept.
            list.forEach { map.putIfAbsent(it.transactionId, it.photo) }
            byTransactionId = map
            loadedKey = key
        } catch (_: Exception) {
            // Failures are ignored; the previously loaded photos stay in place.
        } finally {
            isLoading = false
        }
    }
}
