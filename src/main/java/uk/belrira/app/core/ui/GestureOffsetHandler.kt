/*
 * Adapts zoomablePhotoGesture to a one-argument Offset callback. A pointer-input detector can then
 * pass only the gesture offset, while the scope, the scale and offset states and the two float
 * values stay fixed from construction.
 */
package uk.belrira.app.core.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Dispatches a pointer gesture offset to [zoomablePhotoGesture], binding the surrounding pointer-input scope. */
class GestureOffsetHandler(
    private val scope: PointerInputScope,
    private val scale: MutableFloatState,
    private val state: MutableState<Offset>,
    private val firstValue: Float,
    private val secondValue: Float,
) :
    Function1<Offset, Unit> {

    override fun invoke(offset: Offset) {
        // Arguments pass through in constructor order, with the offset last.
        zoomablePhotoGesture(
            scope,
            scale,
            state,
            firstValue,
            secondValue,
            offset
        )
    }
}
