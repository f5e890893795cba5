/*
 * Serializable container pairing day counts and overall totals with a list of hourly point
 * records.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class BoothSessionHourlyDTO(
    val timeZone: String,
    val days: Int,
    val activeDays: Int,
    val total: Int,
    val purchases: Int,
    val points: List<BoothSessionHourlyPointDTO>
)
