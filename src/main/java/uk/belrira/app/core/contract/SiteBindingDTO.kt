/*
 * Holds a serializable binding from a computer box to a machine name and optional physical box
 * details.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Only computerBoxId must be supplied; every other field has a default.
 */
@Serializable
data class SiteBindingDTO(
    val computerBoxId: String,
    val machineName: String = "",
    // PhysicalBox data
    val physicalBoxId: String? = null,
    val physicalBoxSerial: String? = null,
    val physicalBoxModel: String? = null,
    val hasCoinAcceptor: Boolean? = null,
)
