/*
 * Serializable record of one hour, pairing integer counts with Double per-day figures.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class BoothSessionHourlyPointDTO(
    val hour: Int,
    val total: Int,
    val purchases: Int,
    val totalPerDay: Double,
    val purchasesPerDay: Double
)
