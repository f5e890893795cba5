/*
 * Shows an empty state with a camera-off icon, a fixed title and the camera service's error
 * message.
 */
package uk.belrira.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.ui.EmptyState

@Composable
internal fun ErrorStateItem(cameraService: SurveillanceCamerasService) {
    // The message is read at composition time.
    EmptyState(Icons.Default.VideocamOff, "Ni dostopa", cameraService.errorMessage)
}
