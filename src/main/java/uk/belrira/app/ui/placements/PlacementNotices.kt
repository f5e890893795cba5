/*
 * Shows the service's notice in the screen's snackbar (NoticeSnackbar, error notices in the error
 * colours) and clears it once its snackbar has come and gone. A newer notice replaces the one on
 * screen; a notice still pending when the screen leaves is shown by the next placement screen.
 */
package uk.belrira.app.ui.placements

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.ui.NoticeSnackbar

@Composable
internal fun PlacementNotices(service: PlacementsService, snackbar: SnackbarHostState) {
    val notice = service.notice
    NoticeSnackbar(notice, snackbar)
    LaunchedEffect(notice?.id) {
        if (notice == null) return@LaunchedEffect
        snapshotFlow { snackbar.currentSnackbarData?.visuals?.message == notice.text }
            .dropWhile { !it }
            .first { !it }
        service.notice = null
    }
}
