/*
 * Serializable record of a media pack's id, name and optional parent id.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without parentId, which then stays null.
 */
@Serializable
data class MediaPackDTO(
    val id: String,
    val name: String,
    val parentId: String? = null
)
