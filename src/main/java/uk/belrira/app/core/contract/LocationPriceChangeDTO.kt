/*
 * Serializable record of one price change at a location, with prices and editor name optional.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * The defaulted null fields may be missing from decoded input; the others are required.
 */
@Serializable
data class LocationPriceChangeDTO(
    val id: String,
    val locationId: String,
    val changedAt: String,
    val previousPrice: String? = null,
    val newPrice: String? = null,
    val currency: String,
    val source: String,
    val changedByName: String? = null,
)
