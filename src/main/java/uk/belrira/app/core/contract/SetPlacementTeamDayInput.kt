/*
 * Serializable data holder of four plain strings, with value equality and copying.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class SetPlacementTeamDayInput(
    val locationId: String,
    val day: String,
    val task: String,
    val team: String,
)
