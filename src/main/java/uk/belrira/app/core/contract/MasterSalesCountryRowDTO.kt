/*
 * Carries one country's sales row as a serializable data class: local-currency net cents for
 * today, month and year, plus optional EUR conversions, prior-year EUR figures and year-over-year
 * percentages.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Every nullable field defaults to null, so serialized input may omit it.
 */
@Serializable
data class MasterSalesCountryRowDTO(
    val country: String,
    val currency: String,
    val todayNetAmountCents: Int,
    val monthNetAmountCents: Int,
    val yearNetAmountCents: Int,
    // Optional EUR-equivalent fields.
    val ratePerEur: Double? = null,
    val todayEurCents: Int? = null,
    val monthEurCents: Int? = null,
    val yearEurCents: Int? = null,
    // Prior-year EUR figures.
    val todayPrevYearEurCents: Int? = null,
    val monthPrevYearEurCents: Int? = null,
    val yearPrevYearEurCents: Int? = null,
    // Year-over-year % change.
    val todayChangePercent: Double? = null,
    val monthChangePercent: Double? = null,
    val yearChangePercent: Double? = null
)
