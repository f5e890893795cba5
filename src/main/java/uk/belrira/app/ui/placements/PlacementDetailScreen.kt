/*
 * The placement detail screen: it owns the menu, cancel-dialog and file-list state, loads the
 * placement's files when it opens, and hands everything to PlacementDetailTopBar and
 * PlacementDetailBody. A picked document is uploaded through importPlacementFile; the cancel
 * dialog asks for an optional reason before CancelButtonContent cancels the placement.
 */
package uk.belrira.app.ui.placements

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.contract.PlacementFileDTO
import uk.belrira.app.core.ui.NoticeHost
import uk.belrira.app.core.ui.rememberSnackbarHostState

@Composable
fun PlacementDetailScreen(nav: NavHostController, id: String, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val service = remember(container) { PlacementsServiceHolder.get(container) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Only admins and location managers change placements, as in the calendar.
    val editable = container.auth.user?.role?.let { it == "admin" || it == "location_manager" } == true
    // Re-read on every recomposition, so a save or a resync shows at once.
    val placement = service.placement(id)

    val menuOpen = remember { mutableStateOf(false) }
    val showCancel = remember { mutableStateOf(false) }
    val cancelReason = remember { mutableStateOf("") }
    val files = remember { mutableStateOf<List<PlacementFileDTO>>(emptyList()) }
    val filesLoaded = remember { mutableStateOf(false) }

    val snackbar = rememberSnackbarHostState()
    PlacementNotices(service, snackbar)

    // Opened from a link with an empty service, the list is loaded first.
    LaunchedEffect(Unit) {
        if (service.placements.isEmpty()) service.load()
    }
    LaunchedEffect(id) {
        files.value = service.files(id)
        filesLoaded.value = true
    }
    // A cancelled pick gives a null Uri and does nothing.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val p = service.placement(id)
        if (uri != null && p != null) {
            scope.launch { importPlacementFile(context, uri, service, p, files) }
        }
    }

    Scaffold(
        topBar = { PlacementDetailTopBar(placement, onBack, editable, service, menuOpen, nav, scope, cancelReason, showCancel) },
        snackbarHost = { NoticeHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        PlacementDetailBody(placement, service, editable, scope, context, importer, nav, files, filesLoaded, padding)
    }

    if (showCancel.value && placement != null) {
        AlertDialog(
            onDismissRequest = { showCancel.value = false },
            title = { Text("Odpovem postavitev ${placement.name}?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Postavitev ostane v koledarju kot odpovedana.")
                    OutlinedTextField(
                        value = cancelReason.value,
                        onValueChange = { cancelReason.value = it },
                        label = { Text("Razlog") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = { CancelButtonContent(scope, service, placement, showCancel, cancelReason) },
            dismissButton = { TextButton(onClick = { showCancel.value = false }) { Text("Prekliči") } },
        )
    }
}
