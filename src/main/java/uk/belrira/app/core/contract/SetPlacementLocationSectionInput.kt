/*
 * Serializable input with one nullable section string that has no default value.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class SetPlacementLocationSectionInput(
    val section: String?,
)
