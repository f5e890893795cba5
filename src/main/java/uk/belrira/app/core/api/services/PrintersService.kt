/*
 * Keeps the printer reports, a loading flag and an error text as Compose observable state, so the
 * UI recomposes when they change. load routes through DataCache under the key "photo-printers",
 * passing an authenticated GET as the fetch step. reports is assigned only inside onCached.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PhotoPrinterReportDTO

class PrintersService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var reports by mutableStateOf<List<PhotoPrinterReportDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Unlike the other two properties, errorMessage has a public setter, so callers can clear it.
     */
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                key = "photo-printers",
                serializer = ListSerializer(PhotoPrinterReportDTO.serializer()),
                publish = { reports = it },
                fetch = {
                    api.get<List<PhotoPrinterReportDTO>>("photo-printers")
                },
            )
        } catch (error: Exception) {
            // If the exception carries no message, errorMessage stays null even though the load
            // failed.
            errorMessage = error.message
        } finally {
            // Runs on success and on failure, so the loading flag never stays set.
            isLoading = false
        }
    }
}
