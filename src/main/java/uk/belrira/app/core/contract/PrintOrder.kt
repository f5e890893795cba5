package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Заказ печати.
 *
 * Все поля стоимости хранятся в минорных единицах валюты.
 * vatRateBp — ставка НДС в basis points, например 2000 = 20 %.
 */
@Serializable
data class PrintOrder(
    val id: String,
    val tenantId: String,

    /** Номер заказа. */
    val number: Int,

    /** Форматированный вид номера заказа. */
    val numberLabel: String,

    val status: PrintOrderStatus,

    val customer: PrintOrderCustomer,
    val shipping: PrintShippingAddress,

    /** Свободный текст от клиента. */
    val note: String? = null,

    val photoCount: Int,
    val printCount: Int,

    /** Цена одного отпечатка в минорной единице валюты. */
    val unitPriceCents: Int,

    val printTotalCents: Int,
    /** Стоимость доставки. */
    val shippingCents: Int,
    val totalCents: Int,

    /** НДС в basis points: 2000 = 20 %. */
    val vatRateBp: Int,
    val vatCents: Int,

    val currency: String,

    /** Платежные поля. */
    val paidAt: String? = null,
    val paymentProvider: String? = null,
    val paymentReference: String? = null,
    val trackingNumber: String? = null,

    val items: List<PrintOrderItem> = emptyList(),

    // Временные метки
    val createdAt: String,
    val submittedAt: String? = null,
    val printingAt: String? = null,
    val shippedAt: String? = null,
    val deliveredAt: String? = null,
    val cancelledAt: String? = null,

    /** Момент удаления фото. null = ещё не удалены. */
    val photosDeletedAt: String? = null,
)
