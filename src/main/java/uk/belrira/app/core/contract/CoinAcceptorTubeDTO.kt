/*
 * Serializable coin tube record; tubeCount may be null, and tubeValueCents defaults to zero.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class CoinAcceptorTubeDTO(
    val type: Int,
    val valueCents: Int,
    val tubeCount: Int? = null,
    val tubeValueCents: Int = 0
)
