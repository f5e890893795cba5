/*
 * Serializable live kiosk error; since defaults to null when absent from input.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class KioskLiveError(
    val id: String,
    val kind: String,
    val title: String,
    val message: String,
    val since: String? = null,
)
