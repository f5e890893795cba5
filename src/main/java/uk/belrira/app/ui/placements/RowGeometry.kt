package uk.belrira.app.ui.placements

/** All the day spans for one timeline row, precomputed once when the row's data or the range changes. */
internal class RowGeometry(
    val history: List<IntRange>,
    val forecast: List<IntRange>,
    val placements: List<PlacementSpans>,
    val teams: List<TeamCell>,
)
