/*
 * Kotlinx-serializable user record whose id, email, name, role and tenant id are all plain,
 * unchecked strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: String,
    val email: String,
    val name: String,
    val role: String,
    val tenantId: String
)
