/*
 * Pairs a session id with its URL in one serializable value.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PrintCheckoutSession(
    val sessionId: String,
    val url: String,
)
