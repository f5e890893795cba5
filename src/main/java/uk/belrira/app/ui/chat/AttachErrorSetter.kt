/*
 * Callback that stores an error message in shared state, overwriting any earlier message.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState

private class AttachErrorSetter(
    private val attachError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        attachError.value = message
    }
}
