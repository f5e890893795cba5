package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * One year's row in the year comparison.
 */
@Serializable
data class YearComparisonRowDTO(
    val year: Int,
    val from: String,
    val to: String,
    val netAmountCents: Int,
    val changePercent: Double? = null,
    val trend: String = "flat",
    val partial: Boolean = false,
    val isBest: Boolean = false,
    val percentOfBest: Double? = null,
)
