/*
 * Pairs each timeline zoom level with its per-day dp width and label.
 */
package uk.belrira.app.ui.placements

enum class PlacementTimelineZoom(val dayWidthDp: Float, val label: String) {
    SEASON(3f, "Leto"),
    MONTH(9f, "Mesec"),
    WEEK(24f, "Teden"),
}
