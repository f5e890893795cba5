/*
 * Describes one box's identity, connectivity, kiosk lock state and live errors as a serializable
 * record.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent when decoding; the nullable Boolean flags then stay null,
 * distinct from false.
 */
@Serializable
data class BoxDTO(
    val id: String,
    val tenantId: String,
    val serialNumber: String,
    val modelName: String,
    val online: Boolean,
    val lastSeenAt: String? = null,
    val kioskKeepAlive: Boolean = false,
    val lockScreenOn: Boolean? = null,
    val lockReason: String? = null,
    val outsideOperatingHours: Boolean? = null,
    val liveErrors: List<KioskLiveError>? = null,
    val locationId: String? = null,
    val locationName: String? = null
)
