/*
 * Serializable per-location sales summary: one LocationSalesRowDTO per location.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationSalesSummaryDTO(
    val rows: List<LocationSalesRowDTO> = emptyList(),
)
