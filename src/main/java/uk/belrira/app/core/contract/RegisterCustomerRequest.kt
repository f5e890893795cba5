/*
 * Serializable payload carrying a new customer's credentials and address; only phone and country
 * may be omitted, and they default to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RegisterCustomerRequest(
    val name: String,
    val email: String,
    val password: String,
    val phone: String? = null,
    val street: String,
    val houseNumber: String,
    val zipCode: String,
    val city: String,
    val country: String? = null,
)
