/*
 * Serializable tenant user record; role, status and timestamp stay plain strings, and phone and
 * location fields default to null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class TenantUserDTO(
    val id: String,
    val tenantId: String,
    val email: String,
    val name: String,
    val role: String,
    val status: String,
    val createdAt: String,
    val phone: String? = null,
    val locationId: String? = null,
    val locationName: String? = null
)
