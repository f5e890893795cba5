/*
 * Serializable id-and-name pair describing one location option for registration.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class RegisterLocationOption(
    val id: String,
    val name: String,
)
