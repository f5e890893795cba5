/*
 * Wraps the location camera content in a titled card section as one lazy list item. Its camera
 * list, service and selection state are passed through unchanged.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.contract.SurveillanceCameraDTO

internal class LocationCameraItem(
    private val locationCameras: List<SurveillanceCameraDTO>,
    private val camerasService: SurveillanceCamerasService,
    private val selectedSnapshot: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        LocationCardSection("Reolink kamera") {
            // The lambda's receiver is passed on as the ColumnScope that the content's invoke
            // requires.
            LocationCameraItemContent(locationCameras, camerasService, selectedSnapshot)(this)
        }
    }
}
