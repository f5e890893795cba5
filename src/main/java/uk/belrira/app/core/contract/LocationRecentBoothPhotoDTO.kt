/*
 * Serializable record of one recent booth photo at a location; decoding requires key, fileName and
 * url, and the other fields fall back to their defaults.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationRecentBoothPhotoDTO(
    val key: String,
    val fileName: String,
    val lastModified: String? = null,
    val url: String,
    val purchased: Boolean = false,
    val purchasedCopies: Int? = null,
    val sessionId: String? = null,
    val retakeCount: Int? = null,
    val thumbUrl: String? = null,
) {
    /**
     * This has no backing field, so it is not serialized and always mirrors key.
     */
    val id: String get() = key
}
