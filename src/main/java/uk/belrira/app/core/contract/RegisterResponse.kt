/*
 * Registration reply; absent fields decode as ok true with a null message.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse(val ok: Boolean = true, val message: String? = null)
