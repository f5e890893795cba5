/*
 * Serializable metadata for one file attached to a placement: name, content type and size in
 * bytes.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Note and uploader name may be left out when decoding; they then default to null.
 */
@Serializable
data class PlacementFileDTO(
    val id: String,
    val placementId: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Int,
    val note: String? = null,
    val uploadedByName: String? = null,
    val createdAt: String,
)
