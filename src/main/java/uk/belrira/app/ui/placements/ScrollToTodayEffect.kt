/*
 * Writes the timeline's scroll limit and starting offset into the shared scroll state, so it must
 * run after the geometry and day width are known.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.max

// Sets the scroll bounds and starts the timeline a little before today.
private class ScrollToTodayEffect(
    private val scroll: TimelineScrollState,
    private val geometry: TimelineGeometry,
    private val dayWidth: Float,
    private val viewportPx: Float,
    private val density: Density,
) {
    fun run() {
        // Clamped at zero, so content narrower than the viewport cannot scroll.
        scroll.maxOffset = max(0f, geometry.totalDays * dayWidth - viewportPx)
        val shiftPx = with(density) { 70.dp.toPx() }
        val targetItem = (shiftPx / dayWidth).toInt()
        // For example, 70dp at density 2 is 140px and a dayWidth of 20 gives 7 days, so a
        // todayIndex of 30 starts at day 23, which is an offset of 460.
        val centered = (geometry.todayIndex - targetItem).coerceIn(0, geometry.totalDays - 1)
        scroll.offset = (centered * dayWidth).coerceIn(0f, scroll.maxOffset)
    }
}
