/*
 * Shows the service's notice in the screen's snackbar and clears it once shown. A newer notice
 * replaces the one on screen; a notice still pending when the screen leaves is shown by the next
 * placement screen.
 */
package uk.belrira.app.ui.placements

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import uk.belrira.app.core.api.services.PlacementsService

@Composable
internal fun PlacementNotices(service: PlacementsService, snackbar: SnackbarHostState) {
    val notice = service.notice
    LaunchedEffect(notice) {
        if (notice == null) return@LaunchedEffect
        snackbar.showSnackbar(notice.text)
        service.notice = null
    }
}
