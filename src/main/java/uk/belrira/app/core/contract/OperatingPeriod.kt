package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Operating period between [from] and [to], with its number of sales days
 * and transactions (both default to 0 when absent).
 */
@Serializable
data class OperatingPeriod(
    val from: String,
    val to: String,
    val salesDays: Int = 0,
    val transactions: Int = 0,
)
