/*
 * Serializable record that pairs one location price change with optional before and after windows
 * and nullable percent or point deltas.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationPriceChangeEffectDTO(
    val change: LocationPriceChangeDTO,
    val before: PriceEffectWindowDTO? = null,
    val after: PriceEffectWindowDTO? = null,
    val netPerDayChangePercent: Double? = null,
    val salesPerDayChangePercent: Double? = null,
    val sessionsPerDayChangePercent: Double? = null,
    val avgSaleChangePercent: Double? = null,
    val conversionChangePoints: Double? = null,
    val previousYearNetPerDayChangePercent: Double? = null,
) {
    /**
     * The id comes from the wrapped change, so two effects of one change share an id.
     */
    val id: String get() = change.id
}
