/*
 * Wraps one notification as the body of a serializable notification event.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class NotificationEventPayload(
    val notification: NotificationDTO,
)
