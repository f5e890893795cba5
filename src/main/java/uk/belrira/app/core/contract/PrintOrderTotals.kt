package uk.belrira.app.core.contract

/** Derived order totals. */
data class PrintOrderTotals(
    val printCount: Int,
    val printTotalCents: Int,
    val shippingCents: Int,
    val totalCents: Int,
    val vatCents: Int,
)
