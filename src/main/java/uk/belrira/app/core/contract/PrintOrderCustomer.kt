/*
 * Serializable customer record; phone is optional, so input lacking it decodes as null.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class PrintOrderCustomer(val id: String, val name: String, val email: String, val phone: String? = null)
