/*
 * Kotlinx-serializable user record whose id, email, name, role, tenant id and status are all
 * plain, unchecked strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: String,
    val email: String,
    val name: String,
    val role: String,
    val tenantId: String,
    /** Account status as in TenantUserDTO; a session is only issued to an active account. */
    val status: String = "active",
)
