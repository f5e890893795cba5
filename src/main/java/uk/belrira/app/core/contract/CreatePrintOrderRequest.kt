/*
 * Serializable print-order request body: a shipping address, a list of item requests, and a note
 * that defaults to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable data class CreatePrintOrderRequest(
    val shipping: PrintShippingAddress,
    val note: String? = null,
    val items: List<CreatePrintOrderItemRequest>,
)
