/*
 * Serializable wrapper holding a single URL string for a location contract.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationContractUrlDTO(
    val url: String,
)
