package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * A single shipping tier representing the price for a specific order size range.
 *
 * @property id           Tier identifier.
 * @property minPrints    Minimum number of prints for this tier.
 * @property maxPrints    Maximum number of prints for this tier; optional, defaults to `null`.
 * @property priceCents   Shipping charge in integer cents.
 */
@Serializable
data class PrintShippingTier(
    val id: String,
    val minPrints: Int,
    val maxPrints: Int? = null,
    val priceCents: Int,
)
