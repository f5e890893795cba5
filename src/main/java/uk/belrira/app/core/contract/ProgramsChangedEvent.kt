/*
 * Kotlinx-serializable message carrying a single id string, with data-class equality and copy.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class ProgramsChangedEvent(val id: String)
