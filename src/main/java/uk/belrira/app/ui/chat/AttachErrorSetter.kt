/*
 * Callback that stores an error message in shared state, overwriting any earlier message.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState

internal fun attachErrorSetter(
    attachError: MutableState<String?>,
): (String) -> Unit = { message: String ->
    attachError.value = message
}
