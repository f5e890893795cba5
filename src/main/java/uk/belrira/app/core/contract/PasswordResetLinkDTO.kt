package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Password-reset link for a user: the link [url], when it expires, and the
 * user's email and name.
 */
@Serializable
data class PasswordResetLinkDTO(
    val ok: Boolean,
    val url: String,
    val expiresAt: String,
    val email: String,
    val name: String,
)
