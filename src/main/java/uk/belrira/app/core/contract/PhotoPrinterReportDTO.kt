/*
 * Holds one computer's printer status report, with its tenant, location, online flag and printer
 * list, as a serializable transfer object.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * When decoding, the three nullable fields may be absent and default to null; all other fields
 * must be present.
 */
@Serializable
data class PhotoPrinterReportDTO(
    val id: String,
    val tenantId: String,
    val computerId: String,
    val machineName: String? = null,
    val physicalBoxId: String? = null,
    val locationId: String? = null,
    val online: Boolean,
    val printers: List<PhotoPrinterDeviceDTO>,
    val reportedAt: String,
    val updatedAt: String,
)
