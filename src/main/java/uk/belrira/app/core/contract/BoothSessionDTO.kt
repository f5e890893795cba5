package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Booth session record.
 *
 * JSON keys are the camelCase property names (sessionId, paymentStatus, amountCents, etc.).
 */
@Serializable
data class BoothSessionDTO(
    val id: String,

    val sessionId: String,

    val locationId: String? = null,

    val startedAt: String,
    val endedAt: String,

    val outcome: String,

    val lang: String? = null,
    val copies: Int? = null,

    val amountCents: Int? = null,

    val paymentStatus: String? = null,

    // Optional summary fields
    val summary: BoothSessionSummaryFields? = null,
)
