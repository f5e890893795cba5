/*
 * Serializable wrapper whose only field is a single URL string.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementFileURLDTO(
    val url: String,
)
