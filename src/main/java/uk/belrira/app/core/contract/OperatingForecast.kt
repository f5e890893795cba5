package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** Forecast window from `from` to `to`, tagged with a confidence level. */
@Serializable
data class OperatingForecast(
    val kind: String,
    val from: String,
    val to: String,
    val sourceYears: List<Int> = emptyList(),
    val confidence: String = "low",
    val continuation: Boolean = false,
)
