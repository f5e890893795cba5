/*
 * Clears the current focus, such as a focused text field, on every tap inside the element this
 * pointer input is attached to.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.clearFocusOnTap(focusManager: FocusManager) {
    detectTapGestures {
        focusManager.clearFocus()
    }
}
