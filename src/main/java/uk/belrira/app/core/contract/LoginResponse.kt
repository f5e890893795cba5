package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Login response body.
 */
@Serializable
data class LoginResponse(
    val accessToken: String,
    val user: AuthUser,
    val refreshToken: String? = null,
)
