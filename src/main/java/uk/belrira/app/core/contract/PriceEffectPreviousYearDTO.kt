/*
 * Carries a day range as strings, its day count, and per-day net cents and sales, as
 * kotlinx-serializable data.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PriceEffectPreviousYearDTO(
    val fromDay: String,
    val toDay: String,
    val days: Double,
    val netPerDayCents: Double,
    val salesPerDay: Double,
)
