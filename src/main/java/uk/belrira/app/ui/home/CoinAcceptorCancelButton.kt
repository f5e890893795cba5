/*
 * Dismisses the emptying confirmation by clearing the shared flag without sending any command.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CoinAcceptorCancelButton(
    stateDelegate: MutableState<Boolean>,
    label: @Composable RowScope.() -> Unit,
) {
    val onCancel =
        remember {
            {
                // Writing false here is the only effect, so cancelling never touches the service.
                stateDelegate.value = false
            }
        }
    TextButton(
        onClick = onCancel,
        content = label,
    )
}
