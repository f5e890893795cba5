/*
 * Double taps toggle zoom: past 1x they reset scale and offset, otherwise they zoom to 2.5x with
 * an offset taken from the tap point; single taps go straight to onTap.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tap and double-tap handling: a double tap toggles between 1x and 2.5x zoom centred on the tap point. */
internal suspend fun PointerInputScope.detectZoomTaps(
    scale: MutableFloatState, offset: MutableState<Offset>,
    screenWidthPx: Float, screenHeightPx: Float,
    onTap: () -> Unit,
) = detectTapGestures(
    onDoubleTap = GestureOffsetHandler(this, scale, offset, screenWidthPx, screenHeightPx),
    onTap = { onTap() },
)

/** The double-tap step of [detectZoomTaps], for a tap at [tap] inside [scope]. */
internal fun zoomablePhotoGesture(
    scope: PointerInputScope,
    scale: MutableFloatState, offset: MutableState<Offset>,
    screenWidthPx: Float, screenHeightPx: Float,
    tap: Offset,
) {
    if (scale.floatValue > 1.01f) { scale.floatValue = 1f; offset.value = Offset.Zero }
    else {
        val center = Offset(scope.size.width / 2f, scope.size.height / 2f)
        val target = 2.5f
        scale.floatValue = target
        // With scaling about the centre, this keeps the tapped point under the finger: width
        // 1000 and tap x 700 give (500 − 700) × 1.5 = −300, and 700 scaled about 500 reaches
        // 1000, less 300 is 700.
        offset.value = clampOffset(screenWidthPx, screenHeightPx, (center - tap) * (target - 1f), target)
    }
}
