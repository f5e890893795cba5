/*
 * Clears focus whenever the user taps inside the pointer input area it is installed in, for
 * example taking focus off a text field.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ClearFocusOnTap(
    private val focusManager: FocusManager,
) {
    suspend operator fun invoke(pointerInputScope: PointerInputScope) {
        pointerInputScope.detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}
