/*
 * Loads the box list into Compose state through the data cache under the fixed key "boxes". It
 * uses the same loading and error flags as BoothPhotosService.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.serializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.BoxDTO

/** Seznam boxov. */
class BoxesService(private val api: ApiClient, private val cache: DataCache) {
    var boxes by mutableStateOf<List<BoxDTO>>(emptyList())
        private set
    var isLoading: Boolean by mutableStateOf(false)
        private set
    var errorMessage: String? by mutableStateOf(null)

    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                "boxes",
                serializer<List<BoxDTO>>(),
                { boxes = it.sortedWith(BoxSerialNumberComparator()) },
                { api.request("GET", "boxes", null, emptyMap(), true, serializer<List<BoxDTO>>()) },
            )
        } catch (e: Exception) {
            // A failure only sets errorMessage, and boxes keeps its previous value.
            errorMessage = e.message
        } finally {
            // Runs on success and failure alike, so isLoading never stays true after load ends.
            isLoading = false
        }
    }
}
