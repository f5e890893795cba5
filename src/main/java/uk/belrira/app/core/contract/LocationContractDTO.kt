/*
 * Serializable metadata for an uploaded contract file, optionally tied to a location; omitted
 * optional fields decode as null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationContractDTO(
    val id: String,
    val locationId: String? = null,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Int,
    val note: String? = null,
    val uploadedByName: String? = null,
    val createdAt: String,
)
