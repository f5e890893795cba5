/*
 * Serializable per-day opening window, holding open and close as strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationDaySchedule(
    var enabled: Boolean,
    var open: String,
    var close: String
)
