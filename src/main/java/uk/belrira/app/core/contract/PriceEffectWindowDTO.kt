package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

// One price-effect window. `previousYear` is optional and absent when there is
// no comparison data.
@Serializable
data class PriceEffectWindowDTO(
    val fromDay: String,
    val toDay: String,
    val days: Double,
    /** True for the still-open current window. */
    val running: Boolean = false,
    val sessions: Double,
    val netPerDayCents: Double,
    val salesPerDay: Double,
    val sessionsPerDay: Double,
    val conversionPercent: Double? = null,
    /** Average sale, in cents. */
    val avgSaleCents: Double? = null,
    /** Same-window comparison one year earlier, when available. */
    val previousYear: PriceEffectPreviousYearDTO? = null
)
