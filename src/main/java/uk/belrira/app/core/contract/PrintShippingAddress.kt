package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * A shipping address for a print order.
 *
 * All fields except [country] are required; [country] defaults to `null`.
 */
@Serializable
data class PrintShippingAddress(
    var name: String,
    var street: String,
    var houseNumber: String,
    var zipCode: String,
    var city: String,
    var country: String? = null,
)
