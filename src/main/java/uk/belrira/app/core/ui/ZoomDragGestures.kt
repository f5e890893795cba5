/*
 * Runs one gesture until every pointer lifts. Multi-pointer events, or any event while zoomed,
 * pinch and pan; single-pointer events at 1x are classed once as a downward drag or not, and a
 * downward drag accumulates dragY and reports progress, then on release either dismisses or snaps
 * back.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange

/** The drag/pinch/pan pointer loop: swipe down to dismiss when not zoomed, pinch and pan when zoomed. */
internal suspend fun AwaitPointerEventScope.handleZoomAndDrag(
    onDragProgress: (Float) -> Unit, onDismiss: () -> Unit,
    scale: MutableFloatState, offset: MutableState<Offset>,
    screenWidthPx: Float, screenHeightPx: Float, dragY: MutableFloatState,
) {
    // Ignores prior consumption, so the loop starts even if another detector already took the down
    // event.
    awaitFirstDown(requireUnconsumed = false)
    var vertical = false; var resolved = false
    while (true) {
        val event = awaitPointerEvent()
        val zoom = event.calculateZoom(); val pan = event.calculatePan()
        if (event.changes.size > 1 || scale.floatValue > 1.01f) {
            // Zoom multiplies the current scale, e.g. 2.0 × 1.1 = 2.2, held within 1 to 5.
            val target = (scale.floatValue * zoom).coerceIn(1f, 5f)
            scale.floatValue = target
            offset.value = clampOffset(screenWidthPx, screenHeightPx, offset.value + pan, target)
            if (target <= 1.01f) offset.value = Offset.Zero
            event.changes.forEach { it.consume() }
        } else {
            // Decide once per gesture whether this is a mostly-downward drag.
            if (!resolved) {
                val dragDelta = event.changes.firstOrNull()?.positionChange() ?: Offset.Zero
                if (kotlin.math.abs(dragDelta.y) > 6f || kotlin.math.abs(dragDelta.x) > 6f) {
                    // Needs downward motion over 1.5 times the sideways motion: dy 9 with dx 5
                    // counts (9 > 7.5), dx 7 does not; once resolved, the choice holds for the
                    // rest of the gesture.
                    vertical = dragDelta.y > 0 && kotlin.math.abs(dragDelta.y) > kotlin.math.abs(dragDelta.x) * 1.5f
                    resolved = true
                }
            }
            if (vertical) {
                dragY.floatValue = (dragY.floatValue + pan.y).coerceAtLeast(0f)
                // 600 px of drag is full progress, so a dragY of 300 reports 0.5.
                onDragProgress((dragY.floatValue / 600f).coerceIn(0f, 1f))
                event.changes.forEach { it.consume() }
            }
        }
        if (event.changes.none { it.pressed }) break
    }
    if (vertical) {
        val threshold = 220f
        // Dismissal needs only 220 px, about 0.37 progress, and reports progress 1 before calling
        // onDismiss.
        if (dragY.floatValue > threshold) { onDragProgress(1f); onDismiss() }
        else { dragY.floatValue = 0f; onDragProgress(0f) }
    }
}
