/*
 * Renders the camera card body for one location, choosing among a snapshot row, a loading skeleton
 * and a not-found message. Tapping the snapshot writes into selectedSnapshot, which is state owned
 * by the caller.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.contract.SurveillanceCameraDTO
import uk.belrira.app.core.ui.SectionSkeleton

internal class LocationCameraItemContent(
    private val locationCameras: List<SurveillanceCameraDTO>,
    private val camerasService: SurveillanceCamerasService,
    private val selectedSnapshot: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Only the first camera in the list is drawn, so the list order decides which camera
        // appears.
        val camera = locationCameras.firstOrNull()
        if (camera != null) {
            SurveillanceCameraRow(camera = camera, onSnapshotTap = { selectedSnapshot.value = it })
            // No camera at this location reports its vending app as online
            if (locationCameras.none { it.locationOnline }) {
                LocationMutedText("Vending App na lokaciji ni povezan. Posnetek se posodablja, ko je avtomat povezan.", true)
            }
            if (locationCameras.size > 1) {
                LocationMutedText("Na lokaciji je ${locationCameras.size} kamer — prikazan je najnovejši posnetek.", true)
            }
        } else if (camerasService.isLoading && camerasService.cameras.isEmpty()) {
            SectionSkeleton(2)
        } else {
            LocationMutedText("Kamera ni odkrita. Prikaz se pojavi, ko Vending App na lokaciji najde Reolink napravo.")
        }
    }
}
