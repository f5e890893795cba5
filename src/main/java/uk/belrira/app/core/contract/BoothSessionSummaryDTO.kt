package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Booth session summary across three periods.
 */
@Serializable
data class BoothSessionSummaryDTO(
    val today: BoothSessionPeriodSliceDTO,
    val month: BoothSessionPeriodSliceDTO,
    val year: BoothSessionPeriodSliceDTO,
)
