/*
 * Serializable one-field payload that carries a single string id.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable data class DeletedIdResponse(val id: String)
