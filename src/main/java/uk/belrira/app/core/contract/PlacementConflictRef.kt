/*
 * Serializable placement summary with id, name and setup/teardown bounds kept as plain strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementConflictRef(
    val placementId: String,
    val name: String,
    val setupFrom: String,
    val teardownTo: String,
)
