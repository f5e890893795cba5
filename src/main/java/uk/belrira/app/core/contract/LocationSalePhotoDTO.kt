/*
 * Serializable record pairing a sale's transaction id and creation time with its booth photo.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationSalePhotoDTO(
    val transactionId: String,
    val createdAt: String,
    val photo: LocationRecentBoothPhotoDTO
)
