/*
 * Shows three outlined buttons in a flow row that act on the coin acceptor through the service.
 * The first two launch coin commands in the caller's coroutine scope. The third only sets the
 * shared confirmation flag, which the confirmation buttons elsewhere read and clear. All three
 * share one disabled switch and take their labels from the caller.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uk.belrira.app.core.api.services.LocationSettingsService

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.CoinAcceptorFlowRowContent(
    scope: CoroutineScope,
    service: LocationSettingsService,
    disabled: Boolean,
    confirmEmptyDelegate: MutableState<Boolean>,
    firstLabel: @Composable RowScope.() -> Unit,
    secondLabel: @Composable RowScope.() -> Unit,
    emptyLabel: @Composable RowScope.() -> Unit,
) {
    // Keyed on scope and service, so the same click lambda survives recompositions and is rebuilt
    // only when either of them changes.
    val onFirst =
        remember(scope, service) {
            {
                launchFirst(scope, service)
            }
        }
    OutlinedButton(
        onClick = onFirst,
        enabled = !disabled,
        content = firstLabel,
    )
    val onSecond =
        remember(scope, service) {
            {
                launchSecond(scope, service)
            }
        }
    OutlinedButton(
        onClick = onSecond,
        enabled = !disabled,
        content = secondLabel,
    )
    // Emptying is only requested here; the confirmation dialog runs the command.
    val onEmpty =
        remember {
            {
                // Remembered without keys, so the lambda keeps writing to the MutableState passed
                // on first composition.
                confirmEmptyDelegate.value = true
            }
        }
    // The error content colour sets this button apart from the other two.
    OutlinedButton(
        onClick = onEmpty,
        enabled = !disabled,
        colors =
            ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
        content = emptyLabel,
    )
}

private fun launchFirst(
    scope: CoroutineScope,
    service: LocationSettingsService,
) {
    // launch returns at once, so the click handler never waits for the command, and cancelling the
    // scope cancels a command still in progress.
    scope.launch {
        startCoinFill(service)
    }
}

private fun launchSecond(
    scope: CoroutineScope,
    service: LocationSettingsService,
) {
    // Same pattern as launchFirst, so both commands run detached from the click and share the
    // scope's lifetime.
    scope.launch {
        stopCoinFill(service)
    }
}
