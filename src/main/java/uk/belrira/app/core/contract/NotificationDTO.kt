package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Contract DTO for notifications.
 */
@Serializable
data class NotificationDTO(
    val id: String,
    val tenantId: String,
    val kind: String,
    val severity: String,
    val title: String,
    val message: String,
    val boxId: String? = null,
    val dedupeKey: String? = null,
    val resolvedAt: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val read: Boolean = false
)
