/*
 * Holds one serializable record with a required type string; every other field is optional and
 * nullable.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Each optional field has a null default, so input that omits it still decodes, leaving it null.
 */
@Serializable
data class AssistantBlockDTO(
    val type: String,
    val text: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val summary: String? = null,
    val ok: Boolean? = null,
    val resultSummary: String? = null,
    val toolUseId: String? = null
)
