/*
 * Describes one tenant location as a flat record for serialization: its identity and active flag,
 * the assigned box, managers, pricing and print settings, fiscal settings, an operating schedule
 * and map coordinates. Only id, tenantId, name and isActive have no default, so input must supply
 * these four fields and may leave out any of the others.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * The generated serializer treats every property with a default as optional, so a missing currency
 * decodes as EUR, missing country, createdAt and updatedAt decode to their empty defaults, and any
 * other missing field stays null.
 */
@Serializable
data class LocationDTO(
    val id: String,
    val tenantId: String,
    val name: String,
    val isActive: Boolean,
    val boxId: String? = null,
    val boxSerialNumber: String? = null,
    val boxModelName: String? = null,
    val reportEmail: String? = null,
    val qrCodeKey: String? = null,
    val templateKey: String? = null,
    val mediaPackId: String? = null,
    val mediaPackName: String? = null,
    val legacyBoxLocationId: Int? = null,
    val currency: String = "EUR",
    val country: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val boxHasCoinAcceptor: Boolean? = null,
    val locationManagerUserId: String? = null,
    val locationManagerName: String? = null,
    val caretakerUserId: String? = null,
    val caretakerName: String? = null,
    val backgroundVideoKey: String? = null,
    val photoPrice: String? = null,
    val maxPrints: Int? = null,
    val languages: List<String>? = null,
    val printRoutingMode: String? = null,
    val screenRatioId: String? = null,
    val printHighQuality: Boolean? = null,
    val cameraSettings: Map<String, Int>? = null,
    val fiscalEnabled: Boolean? = null,
    val fiscalApiKey: String? = null,
    val fiscalTestMode: Boolean? = null,
    val fiscalTaxRate: Double? = null,
    val fiscalDeviceId: String? = null,
    val fiscalItemId: String? = null,
    val fiscalIoaNumber: String? = null,
    val fiscalQrText: String? = null,
    val operatingSchedule: LocationOperatingSchedule? = null,
    val hasSurveillanceCamera: Boolean? = null,
    val kind: String? = null,
    val backdropChangeNeeded: Boolean? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
)
