/*
 * Bundles a camera AE mode, setting properties and rejected entries into one serializable report.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class BoothCameraSettingsReport(
    val aeMode: Int? = null,
    val aeModeLabel: String? = null,
    val properties: List<CameraSettingPropertyDTO> = emptyList(),
    val rejected: Map<String, String>? = null,
    val reportedAt: String = ""
)
