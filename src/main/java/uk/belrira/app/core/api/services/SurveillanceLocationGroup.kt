/*
 * One location's cameras as built by SurveillanceGrouping; id is the location id or the
 * placeholder key.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.SurveillanceCameraDTO

data class SurveillanceLocationGroup(
    val id: String,
    val locationName: String,
    val locationOnline: Boolean,
    val cameras: List<SurveillanceCameraDTO>,
)
