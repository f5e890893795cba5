/*
 * Serializable kiosk flow template; both published-revision fields default to null when absent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class KioskFlowTemplateDTO(
    val id: String,
    val name: String,
    val publishedRevisionId: String? = null,
    val publishedRevision: Int? = null,
)
