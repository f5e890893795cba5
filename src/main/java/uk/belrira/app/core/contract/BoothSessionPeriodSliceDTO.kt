/*
 * Holds one period's session and purchase counts and computes the conversion rate from them on
 * each read; it has no backing field, so it is not serialized.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Conversion slice for a single period. Percent is rounded to 1 decimal place.
 */
@Serializable
data class BoothSessionPeriodSliceDTO(
    val total: Int,
    val purchases: Int,
) {
    /**
     * Scales by 1000, rounds, then divides by 10; for example, 1 of 3 gives 333.33, which rounds
     * to 333 and then becomes 33.3.
     */
    val conversionPercent: Double?
        get() = if (total > 0) {
            (Math.round(purchases.toDouble() / total * 1000) / 10.0)
        } else {
            // With zero or negative totals the rate is null rather than a division by zero.
            null
        }
}
