/*
 * Serializable record of one photo printer's identity, reachability and remaining media.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only family and model must be present when decoding; the rest have defaults.
 */
@Serializable
data class PhotoPrinterDeviceDTO(
    val family: String,
    val model: String,
    val installedName: String? = null,
    val reachable: Boolean = false,
    val mediaRemain: Int? = null,
    val mediaCapacity: Int? = null,
    val mediaLabel: String? = null,
)
