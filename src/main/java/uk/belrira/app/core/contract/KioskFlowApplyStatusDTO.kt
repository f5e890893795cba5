/*
 * Serializable report of a box's flow apply state; only computerBoxId is required, and the other
 * fields default to null when absent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class KioskFlowApplyStatusDTO(
    val computerBoxId: String,
    val desiredRevisionId: String? = null,
    val appliedRevisionId: String? = null,
    val status: String? = null,
    val errorMessage: String? = null,
    val reportedAt: String? = null,
)
