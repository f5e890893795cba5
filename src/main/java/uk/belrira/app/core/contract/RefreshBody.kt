/*
 * Kotlinx-serializable body wrapping one refresh token string for encoding or decoding.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RefreshBody(val refreshToken: String)
