/*
 * Serializable sales totals under one currency string, split into today, month and year slices.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class SalesSummaryDTO(
    val currency: String,
    val today: SalesSummarySliceDTO,
    val month: SalesSummarySliceDTO,
    val year: SalesSummarySliceDTO
)
