package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Per-location sales aggregate, one row per location.
 *
 * The {today, month, year}NetAmountCents fields are in the location's native
 * `currency`; the {today, month, year}EurCents fields are the matching EUR
 * amounts and are null when absent. `id` is the location id.
 */
@Serializable
data class LocationSalesRowDTO(
    val locationId: String,
    val locationName: String,
    val country: String? = null,
    /** Native currency for the *NetAmountCents fields. */
    val currency: String,
    /** Net sales for this location, in the location's native currency. */
    val todayNetAmountCents: Int,
    val monthNetAmountCents: Int,
    val yearNetAmountCents: Int,
    /** EUR rate (1 EUR = this many units of `currency`), or null if unknown. */
    val ratePerEur: Double? = null,
    /** EUR amounts matching the net amounts; null when absent. */
    val todayEurCents: Int? = null,
    val monthEurCents: Int? = null,
    val yearEurCents: Int? = null,
) {
    /** The location id. */
    val id: String get() = locationId
}
