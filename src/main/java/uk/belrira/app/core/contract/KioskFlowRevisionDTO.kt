/*
 * Serializable revision record with no defaults, so every field is required.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class KioskFlowRevisionDTO(
    val id: String,
    val templateId: String,
    val revision: Int,
)
