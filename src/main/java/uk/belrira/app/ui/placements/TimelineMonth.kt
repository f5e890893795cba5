/*
 * One month block of the timeline: its first day index and day count.
 */
package uk.belrira.app.ui.placements

internal class TimelineMonth(
    val id: String,
    val label: String,
    val startDay: Int,
    val days: Int
)
