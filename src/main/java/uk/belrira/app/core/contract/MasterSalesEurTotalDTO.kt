package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

// --- Sales (EUR) – EUR totals ---
@Serializable
data class MasterSalesEurTotalDTO(
    val todayNetAmountCents: Int,
    val monthNetAmountCents: Int,
    val yearNetAmountCents: Int,
    // Previous year totals for same periods (optional):
    val todayPrevYearNetAmountCents: Int? = null,
    val monthPrevYearNetAmountCents: Int? = null,
    val yearPrevYearNetAmountCents: Int? = null,
    // Change vs previous year in percent:
    val todayChangePercent: Double? = null,
    val monthChangePercent: Double? = null,
    val yearChangePercent: Double? = null
)
