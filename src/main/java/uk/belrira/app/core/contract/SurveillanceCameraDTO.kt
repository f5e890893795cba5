/*
 * Carries one surveillance camera's identity, location, last-seen network details and latest
 * snapshot as a serializable record.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, tenantId or macAddress; any other absent field falls back to its
 * null, empty or false default.
 */
@Serializable
data class SurveillanceCameraDTO(
    val id: String,
    val tenantId: String,
    val macAddress: String,
    val locationId: String? = null,
    val locationName: String? = null,
    val lastSeenIp: String = "",
    val lastSeenMachineName: String = "",
    val locationOnline: Boolean = false,
    val streamPath: String = "",
    val lastSnapshotAt: String? = null,
    val lastSnapshotUrl: String? = null,
)
