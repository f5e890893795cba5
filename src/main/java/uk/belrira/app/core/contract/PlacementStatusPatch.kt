/*
 * Serializable body that carries only a status string, with no other fields.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementStatusPatch(
    val status: String,
)
