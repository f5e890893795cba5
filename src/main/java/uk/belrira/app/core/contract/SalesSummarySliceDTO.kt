/*
 * Sales-summary slice in integer cents; missing fields decode as zero prior-year, null change,
 * flat trend.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class SalesSummarySliceDTO(
    val netAmountCents: Int,
    val previousYearNetAmountCents: Int = 0,
    val changePercent: Double? = null,
    val trend: String = "flat",
)
