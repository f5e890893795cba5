/*
 * Loads the surveillance camera list through DataCache and publishes it as Compose state, with
 * loading and error flags set around the fetch.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.serializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.SurveillanceCameraDTO

class SurveillanceCamerasService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var cameras by mutableStateOf<List<SurveillanceCameraDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            // The cameras value changes only through updateUi, so a failure records its message
            // without clearing the list already shown.
            cache.load(
                key = "surveillance-cameras",
                serializer = serializer<List<SurveillanceCameraDTO>>(),
                publish = { cameras = it },
            ) { api.get<List<SurveillanceCameraDTO>>("surveillance-cameras") }
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            // Runs on both success and failure, so the spinner never stays on.
            isLoading = false
        }
    }
}
