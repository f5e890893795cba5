/*
 * Serializable record of a location's price-change effects over a window of days, in one currency.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only currentPrice may be missing when decoding; it then defaults to null.
 */
@Serializable
data class LocationPriceHistoryDTO(
    val locationId: String,
    val currency: String,
    val currentPrice: String? = null,
    val windowDays: Int,
    val effects: List<LocationPriceChangeEffectDTO>,
    val generatedAt: String,
)
