/*
 * Serializable sign-up payload for a locations-panel account; the contact and address fields and
 * the preferred location may be left out and default to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val firstName: String,
    val lastName: String,
    val name: String,
    val email: String,
    val password: String,
    val phone: String? = null,
    val street: String? = null,
    val houseNumber: String? = null,
    val zipCode: String? = null,
    val city: String? = null,
    val country: String? = null,
    val preferredSetLocationId: String? = null,
)
