/*
 * Carries a serializable password-reset result: the ok flag and its sentTo destination.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
public data class PasswordResetSentDTO(val ok: Boolean, val sentTo: String)
