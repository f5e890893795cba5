/*
 * Serializable request body setting a print order's status; trackingNumber defaults to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePrintOrderStatusRequest(
    val status: PrintOrderStatus,
    val trackingNumber: String? = null
)
