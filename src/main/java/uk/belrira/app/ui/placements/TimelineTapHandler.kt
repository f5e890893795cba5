/*
 * Wraps a timeline row's tap handling as a reusable (x, y) callback. Each tap is forwarded to
 * handleTap together with the captured row, day width, geometry, range start, dp sizes and the two
 * open callbacks.
 */
package uk.belrira.app.ui.placements

import uk.belrira.app.core.contract.PlacementDTO

internal class TimelineTapHandler(
    private val row: PlacementTimelineRow,
    private val dayWidth: Float,
    private val geometry: TimelineGeometry,
    private val rangeFrom: String,
    private val tenDp: Float,
    private val eighteenDp: Float,
    private val onOpenPlacement: (PlacementDTO) -> Unit,
    private val onOpenDay: (PlacementTimelineRow, String) -> Unit,
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        // All hit-testing decisions live in handleTap; this class only binds the fixed arguments.
        handleTap(
            row = row,
            dayWidth = dayWidth,
            geometry = geometry,
            rangeFrom = rangeFrom,
            tenDp = tenDp,
            eighteenDp = eighteenDp,
            onOpenPlacement = onOpenPlacement,
            onOpenDay = onOpenDay,
            x = x,
            y = y,
        )
    }
}
