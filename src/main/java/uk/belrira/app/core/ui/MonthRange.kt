package uk.belrira.app.core.ui

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Derives the current calendar month's first and last day and formats them as ISO yyyy-MM-dd
 * strings for queries.
 */
object MonthRange {
    fun currentMonthDates(): Pair<LocalDate, LocalDate> {
        val from = LocalDate.now().withDayOfMonth(1)
        // Adding a month and then subtracting a day finds the last day for any month length: from
        // the 1st of February in a leap year, this gives the 29th.
        val to = from.plusMonths(1).minusDays(1)
        return from to to
    }

    fun queryDay(date: LocalDate): String = date.format(DateTimeFormatter.ISO_LOCAL_DATE)

    fun currentMonth(): Pair<String, String> {
        val (from, to) = currentMonthDates()
        return queryDay(from) to queryDay(to)
    }
}
