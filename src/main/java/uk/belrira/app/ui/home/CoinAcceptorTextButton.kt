/*
 * Confirms emptying the coin acceptor. Its click clears the shared confirmation flag and then
 * launches the "empty-all" coin command in the caller's scope. This pairs with the flag set by the
 * flow row's empty button.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uk.belrira.app.core.api.services.LocationSettingsService

private fun emptyAll(
    scope: CoroutineScope,
    stateDelegate: MutableState<Boolean>,
    service: LocationSettingsService,
) {
    // The flag is cleared synchronously before the launch, so the confirmation closes even if the
    // command is slow or fails.
    stateDelegate.value = false
    scope.launch {
        service.coinCommand("empty-all")
    }
}

@Composable
internal fun CoinAcceptorTextButton(
    scope: CoroutineScope,
    service: LocationSettingsService,
    stateDelegate: MutableState<Boolean>,
    label: @Composable RowScope.() -> Unit,
) {
    // Keyed on scope and service only, so the remembered lambda keeps the stateDelegate from first
    // composition.
    val onConfirm =
        remember(scope, service) {
            {
                emptyAll(
                    scope,
                    stateDelegate,
                    service,
                )
            }
        }
    TextButton(
        onClick = onConfirm,
        colors =
            ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
        content = label,
    )
}
