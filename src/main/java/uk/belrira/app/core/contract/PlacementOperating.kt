/*
 * Answers two questions about a placement's operating periods from the list alone, with no stored
 * state.
 */
package uk.belrira.app.core.contract

/**
 * Pure helpers: year-round = one operating period spanning ≥300 calendar
 * days; sales days = the sum of the periods' sales-day counts.
 */
object PlacementOperating {
    const val yearRoundMinDays = 300

    fun isYearRound(periods: List<OperatingPeriod>): Boolean =
        periods.any { PlacementDay.between(it.from, it.to) + 1 >= yearRoundMinDays }

    fun salesDays(periods: List<OperatingPeriod>): Int = periods.sumOf { it.salesDays }
}
