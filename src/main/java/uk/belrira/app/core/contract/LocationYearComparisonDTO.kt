/*
 * Serializable payload carrying day and week year-comparison rows with their labels, currency, ISO
 * week and generation time.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationYearComparisonDTO(
    val currency: String,
    val dayLabel: String,
    val weekLabel: String,
    val isoWeek: Int,
    val day: List<YearComparisonRowDTO>,
    val week: List<YearComparisonRowDTO>,
    val generatedAt: String,
)
