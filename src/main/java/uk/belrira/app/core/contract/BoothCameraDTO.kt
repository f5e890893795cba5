/*
 * Holds a serializable snapshot of one booth camera's identity, photo count, placement, status and
 * reported settings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; any other missing field takes its default of empty
 * string, zero or null.
 */
@Serializable
data class BoothCameraDTO(
    val id: String,
    val cameraModel: String = "",
    val cameraSerial: String = "",
    val photoCount: Int = 0,
    val physicalBoxId: String? = null,
    val locationId: String? = null,
    val tempStatus: Int? = null,
    val settings: BoothCameraSettingsReport? = null,
    val settingsAt: String? = null,
    val lastSeenAt: String = "",
)
