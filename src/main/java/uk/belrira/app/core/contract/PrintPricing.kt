/*
 * Holds a print product's pricing and turns per-photo copy counts into order totals: totals sums
 * the copies, asks shippingTier for the band covering that count, adds the band's price to the
 * print cost and extracts the VAT share.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Print-product pricing.
 */
@Serializable
data class PrintPricing(
    val unitPriceCents: Int,
    val vatRateBp: Int,
    val currency: String,
    val formatLabel: String,
    val maxPhotosPerOrder: Int,
    val maxCopiesPerPhoto: Int,
    val tiers: List<PrintShippingTier>,
    val cardPaymentEnabled: Boolean? = null,
) {
    /** The shipping tier covering [prints] (inclusive bounds), or null when none applies. */
    fun shippingTier(prints: Int): PrintShippingTier? {
        if (prints <= 0) return null
        // Tiers are checked in ascending minPrints order, so if ranges overlap, the tier with the
        // lowest minimum wins.
        return tiers.sortedBy { it.minPrints }.firstOrNull { t ->
            prints >= t.minPrints && (t.maxPrints == null || prints <= t.maxPrints)
        }
    }

    /**
     * Price for a set of per-photo copy counts in [copies]. Total =
     * items × unit price + tier shipping. VAT is extracted (prices are VAT-inclusive).
     */
    fun totals(copies: List<Int>): PrintOrderTotals? {
        val prints = copies.sumOf { it.coerceAtLeast(0) }
        if (prints <= 0) return null
        val tier = shippingTier(prints) ?: return null
        val printTotal = prints * unitPriceCents
        val total = printTotal + tier.priceCents
        val gross = total.toDouble()
        // vatRateBp is in basis points; a total of 1210 at 2100 gives a net of 1000 and a VAT of
        // 210.
        val net = 10_000 * gross / (vatRateBp + 10_000)
        val vat = Math.round(gross - net).toInt()
        return PrintOrderTotals(
            printCount = prints,
            printTotalCents = printTotal,
            shippingCents = tier.priceCents,
            totalCents = total,
            vatCents = vat,
        )
    }
}
