/*
 * Serializable record of one program's status on one box, where only program, boxId, computerName
 * and online must be present.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * When decoding input that omits a defaulted field, kotlinx.serialization uses its default:
 * installed becomes true and the other optional fields become null.
 */
@Serializable
data class ProgramInstanceDTO(
    val program: String,
    val boxId: String,
    val computerName: String,
    val currentVersion: String? = null,
    val online: Boolean,
    val installed: Boolean = true,
    val managerOnline: Boolean? = null,
    val kioskKeepAlive: Boolean? = null,
    val physicalBoxId: String? = null,
    val physicalBoxSerial: String? = null,
    val physicalBoxModel: String? = null,
    val locationId: String? = null,
    val locationName: String? = null,
)
