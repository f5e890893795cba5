/*
 * Kotlinx-serializable response pairing an access token with its user; refreshToken decodes as
 * null when missing.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(
    val accessToken: String,
    val user: AuthUser,
    val refreshToken: String? = null,
)
