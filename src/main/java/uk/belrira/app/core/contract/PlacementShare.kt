/*
 * Serializable record of one kind-and-name share with a percent, optionally tied to a user id.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PlacementShare(
    var kind: String,
    var name: String,
    var userId: String? = null,
    var percent: Double,
)
