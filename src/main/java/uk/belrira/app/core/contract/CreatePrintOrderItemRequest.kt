/*
 * Serializable print-order item request; mimeType and sizeBytes are optional and default to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class CreatePrintOrderItemRequest(
    val fileName: String,
    val copies: Int,
    val mimeType: String? = null,
    val sizeBytes: Int? = null
)
