/*
 * Serializable record of one file in an order, with its position, copy count and upload state.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from decoded input; uploaded then reads false, the rest null.
 */
@Serializable
data class PrintOrderItem(
    val id: String, val position: Int, val fileName: String, val copies: Int,
    val mimeType: String? = null, val sizeBytes: Int? = null,
    val uploaded: Boolean = false, val url: String? = null,
)
