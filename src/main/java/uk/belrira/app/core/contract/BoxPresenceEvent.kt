/*
 * Serializable message saying whether a box is online; lastSeenAt may be omitted and then decodes
 * as null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class BoxPresenceEvent(
    val id: String,
    val online: Boolean,
    val lastSeenAt: String? = null
)
