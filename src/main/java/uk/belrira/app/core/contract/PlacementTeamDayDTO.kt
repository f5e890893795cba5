/*
 * Serializable record of one team's task at a named location on a given day, with creator and lock
 * details.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Fields with defaults let JSON that omits them still decode.
 */
@Serializable
data class PlacementTeamDayDTO(
    val id: String,
    val locationId: String,
    val locationName: String,
    val day: String,
    val task: String,
    val team: String,
    val createdByName: String? = null,
    val createdAt: String = "",
    val locked: Boolean = false,
    val lockedByName: String? = null,
)
