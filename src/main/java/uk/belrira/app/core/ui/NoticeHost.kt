/*
 * Shows service notices (core.api.services.Notice) in a snackbar: NoticeSnackbar posts the current
 * notice to a SnackbarHostState, and NoticeHost draws that state's snackbars, error notices on the
 * error container colour.
 */
package uk.belrira.app.core.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import uk.belrira.app.core.api.services.Notice

@Composable
fun rememberSnackbarHostState(): SnackbarHostState = remember { SnackbarHostState() }

/** Snackbar contents for one notice; isError picks the error colours in [NoticeHost]. */
private class NoticeVisuals(notice: Notice) : SnackbarVisuals {
    override val message: String = notice.text
    override val actionLabel: String? = null
    override val withDismissAction: Boolean = false
    override val duration: SnackbarDuration = SnackbarDuration.Short
    val isError: Boolean = notice.isError
}

/**
 * Shows [notice] in [host] while it stays the current notice. Keyed on the notice id, so a new
 * notice replaces the one on screen and a cleared (null) notice takes it down.
 */
@Composable
fun NoticeSnackbar(notice: Notice?, host: SnackbarHostState) {
    LaunchedEffect(notice?.id) {
        if (notice != null) host.showSnackbar(NoticeVisuals(notice))
    }
}

@Composable
fun NoticeHost(host: SnackbarHostState, modifier: Modifier = Modifier) {
    SnackbarHost(hostState = host, modifier = modifier) { data ->
        val isError = (data.visuals as? NoticeVisuals)?.isError == true
        if (isError) {
            Snackbar(
                snackbarData = data,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            )
        } else {
            Snackbar(snackbarData = data)
        }
    }
}
