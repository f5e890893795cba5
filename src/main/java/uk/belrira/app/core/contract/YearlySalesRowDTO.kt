/*
 * Serializable yearly sales row holding per-country cells, a euro total in cents, and an
 * active-location count.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class YearlySalesRowDTO(
    val year: Int,
    val countries: List<YearlySalesCountryCellDTO>,
    val totalEurCents: Int,
    val activeLocations: Int,
)
