/*
 * Serializable kind-and-message pair; neither field has a default, so decoding requires both.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementWarning(
    val kind: String,
    val message: String,
)
