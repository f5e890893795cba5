/*
 * Splits an inclusive range of year-month-day strings into month blocks and per-day arrays for
 * drawing a timeline. The constructor walks the range once, month by month, so months, dayNumbers
 * and weekend are fixed afterwards. index and span then map dates to positions in those arrays.
 * Dates are compared as strings throughout.
 */
package uk.belrira.app.ui.placements

import java.util.Locale
import uk.belrira.app.core.contract.PlacementDay

/**
 * Day-index layout of the timeline range: its months, day-of-month numbers and weekend columns.
 */
internal class TimelineGeometry(rangeFrom: String, rangeTo: String, today: String) {
    val rangeFrom = rangeFrom
    val rangeTo = rangeTo
    val today = today

    /** Inclusive day count of the visible range, at least 1. */
    val totalDays: Int = maxOf(1, PlacementDay.between(rangeFrom, rangeTo) + 1)

    /** Day index the "today" line sits at, relative to [rangeFrom]. */
    val todayIndex: Int = PlacementDay.between(rangeFrom, today)

    val months: List<TimelineMonth>
    val dayNumbers: IntArray
    val weekend: BooleanArray

    init {
        val built = mutableListOf<TimelineMonth>()
        val numbers = ArrayList<Int>(totalDays)
        var cursor = rangeFrom
        // Example: 2026-01-20 to 2026-02-10 gives January at startDay 0 with 12 days, then
        // February at startDay 12 with 10 days, cut at rangeTo. That is 22 days in all, matching
        // totalDays.
        while (cursor <= rangeTo) {
            val parts = cursor.split("-").mapNotNull { it.toIntOrNull() }
            // Unparseable text stops the walk, keeping the months built so far.
            if (parts.size != 3) break
            val (year, month, day) = parts
            val nextMonthStart =
                if (month == 12) "${year + 1}-01-01" else "%04d-%02d-01".format(Locale.ROOT, year, month + 1)
            val monthEnd = minOf(PlacementDay.addDays(nextMonthStart, -1), rangeTo)
            val count = PlacementDay.between(cursor, monthEnd) + 1
            if (count <= 0) break

            // The first month and every January carry the year ("January 2026"); the others
            // show the month name only.
            val label = if (month == 1 || built.isEmpty())
                "${PlacementDay.monthName(month)} $year" else PlacementDay.monthName(month)
            built.add(
                TimelineMonth(
                    id = "m-%04d-%02d".format(Locale.ROOT, year, month),
                    label = label,
                    startDay = PlacementDay.between(rangeFrom, cursor),
                    days = count
                )
            )
            // Numbering starts at the cursor's day of month, so a range from the 20th runs 20..31
            // and then starts again at 1.
            for (i in 0 until count) numbers.add(day + i)
            cursor = nextMonthStart
        }
        months = built
        dayNumbers = numbers.toIntArray()

        // Weekday for each visible day; days with weekday 1 or 7 are marked as weekend.
        val startWeekday = PlacementDay.weekday(rangeFrom)
        weekend = BooleanArray(totalDays) { i ->
            val w = (startWeekday - 1 + i) % 7 + 1
            w == 1 || w == 7
        }
    }

    /** Day index of [isoDay], relative to [rangeFrom]. */
    fun index(isoDay: String): Int = PlacementDay.between(rangeFrom, isoDay)

    /** Day-index span of the visible part of a placement, clipped to the range. */
    fun span(from: String, to: String): IntRange? {
        val clippedFrom = maxOf(from, rangeFrom)
        val clippedTo = minOf(to, rangeTo)
        // No overlap gives null. Example: 2026-01-10 to 2026-01-25 in a range from 2026-01-20
        // clips to 0..5.
        if (clippedFrom > clippedTo) return null
        return IntRange(index(clippedFrom), index(clippedTo))
    }
}
