/*
 * Shows a text button in the theme's error colour. When pressed, it closes the cancel prompt and
 * asks the service to cancel this placement with the trimmed reason, running the call in the
 * caller's coroutine scope.
 */
package uk.belrira.app.ui.placements

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun CancelButtonContent(
    scope: CoroutineScope,
    service: PlacementsService,
    placement: PlacementDTO,
    showCancel: MutableState<Boolean>,
    cancelReason: MutableState<String>,
) {
    TextButton(
        onClick = {
            showCancel.value = false
            val reason = cancelReason.value.trim()
            scope.launch {
                service.cancel(placement, reason)
            }
        },
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
        ),
    ) {
        Text("Odpovej postavitev")
    }
}
