/*
 * Serializable payload holding an email and password as plain strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LoginBody(val email: String, val password: String)
