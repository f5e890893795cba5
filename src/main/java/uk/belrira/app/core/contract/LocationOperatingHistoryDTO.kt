/*
 * Holds one location's serializable operating history, open flag and forecasts, and chooses which
 * period list gets drawn.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from decoded input, so a missing salesPeriods stays null; an
 * explicitly empty salesPeriods is not null and still overrides periods.
 */
@Serializable
data class LocationOperatingHistoryDTO(
    val locationId: String,
    val locationName: String,
    val salesPeriods: List<OperatingPeriod>? = null,
    val periods: List<OperatingPeriod> = emptyList(),
    val open: Boolean = false,
    val forecast: List<OperatingForecast> = emptyList()
) {
    /** Sales periods when present, otherwise the general periods. */
    val drawPeriods: List<OperatingPeriod>
        get() = salesPeriods ?: periods
}
