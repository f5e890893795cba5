/*
 * Defines the states a print order passes through; each is serialized under its lowercase
 * SerialName, which rawValue repeats, and label gives its display text.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PrintOrderStatus {
    @SerialName("draft") DRAFT,
    @SerialName("received") RECEIVED,
    @SerialName("printing") PRINTING,
    @SerialName("shipped") SHIPPED,
    @SerialName("delivered") DELIVERED,
    @SerialName("cancelled") CANCELLED;

    /**
     * Must match the SerialName annotations exactly, so a renamed wire value has to be changed in
     * both places.
     */
    val rawValue: String
        get() = when (this) {
            DRAFT -> "draft"
            RECEIVED -> "received"
            PRINTING -> "printing"
            SHIPPED -> "shipped"
            DELIVERED -> "delivered"
            CANCELLED -> "cancelled"
        }

    val label: String
        get() = when (this) {
            DRAFT -> "Osnutek"
            RECEIVED -> "Prejeto"
            PRINTING -> "V tisku"
            SHIPPED -> "Poslano"
            DELIVERED -> "Dostavljeno"
            CANCELLED -> "Stornirano"
        }
}
