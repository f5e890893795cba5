/*
 * Holds one chat attachment's fields as a serializable value record.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Decoding accepts a missing size or durationMs, filling in 0 and null.
 */
@Serializable
data class ChatAttachmentDTO(
    val id: String,
    val kind: String,
    val fileName: String,
    val mimeType: String,
    val size: Int = 0,
    val durationMs: Int? = null,
    val url: String
)
