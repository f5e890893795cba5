/*
 * Serializes a print order's id, number, status and customer user id together.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PrintOrderChangedPayload(
    val orderId: String,
    val number: Int,
    val status: PrintOrderStatus,
    val customerUserId: String,
)
