/*
 * Bundles a pending chat attachment's name, MIME type, bytes and optional duration.
 */
package uk.belrira.app.core.chat

data class ChatPendingAttachment(
    val fileName: String,
    val mimeType: String,
    val bytes: ByteArray,
    val durationMs: Int? = null,
)
