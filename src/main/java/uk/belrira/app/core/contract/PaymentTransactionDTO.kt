package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * PaymentTransaction DTO
 */
@Serializable
data class PaymentTransactionDTO(
    val id: String,
    val tenantId: String,
    val transactionId: String,
    val computerId: String,
    val locationId: String? = null,
    val locationName: String? = null,
    val physicalBoxSerial: String? = null,
    val physicalBoxModel: String? = null,
    val paymentMethod: String,
    val status: String,
    val amountCents: Int,
    val currency: String? = null,
    val copies: Int? = null,
    val source: String,
    val createdAt: String,
)
