/*
 * Kotlinx-serializable body carrying templateId and revisionId, both required because neither has
 * a default.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class AssignFlowBody(val templateId: String, val revisionId: String)
