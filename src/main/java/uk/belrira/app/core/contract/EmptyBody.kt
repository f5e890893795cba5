/*
 * Serializable class with no properties, so it stands for a body that carries no fields.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable class EmptyBody
