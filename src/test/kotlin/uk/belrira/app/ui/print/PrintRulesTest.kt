/*
 * Pure JVM checks, run without Android, of the rules the print screens rely on. These are totals
 * with shipping tiers and included VAT, euro and dinar formatting, the allowed status transitions,
 * and payment code labels. The totals cases use one fixed pricing with tiers listed out of range
 * order, plus edge cases for non-positive copies and uncovered counts.
 */
package uk.belrira.app.ui.print

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.contract.PrintOrderStatus.CANCELLED
import uk.belrira.app.core.contract.PrintOrderStatus.DELIVERED
import uk.belrira.app.core.contract.PrintOrderStatus.DRAFT
import uk.belrira.app.core.contract.PrintOrderStatus.PRINTING
import uk.belrira.app.core.contract.PrintOrderStatus.RECEIVED
import uk.belrira.app.core.contract.PrintOrderStatus.SHIPPED
import uk.belrira.app.core.contract.PrintPricing
import uk.belrira.app.core.contract.PrintShippingTier
import uk.belrira.app.core.ui.PaymentLabels

/** The pure rules under the print screens: order totals and shipping tiers, money, status moves, payment labels. */
class PrintRulesTest {
    /**
     * Tiers are listed out of order (101+, 1–20, 21–100), so totals must choose a tier by range,
     * not by position.
     */
    private val pricing = PrintPricing(
        unitPriceCents = 150, vatRateBp = 2200, currency = "EUR", formatLabel = "10 × 15 cm", maxPhotosPerOrder = 50,
        maxCopiesPerPhoto = 10, cardPaymentEnabled = true,
        tiers = listOf(PrintShippingTier("large", 101, null, 0), PrintShippingTier("small", 1, 20, 390), PrintShippingTier("medium", 21, 100, 590)),
    )

    /**
     * Yields null whenever totals does, so tests can compare null directly.
     */
    private fun summary(vararg copies: Int) = pricing.totals(copies.toList())?.let { listOf(it.printCount, it.printTotalCents, it.shippingCents, it.totalCents, it.vatCents) }

    @Test
    fun totalsAddTheShippingTierOfThePrintCountAndExtractTheVat() {
        // 540 gross at 22 %: 540 × 2200 / 12200 ≈ 97.4, giving 97.
        assertEquals(listOf(1, 150, 390, 540, 97), summary(1))
        // Twenty prints is still the small tier's 390 cents.
        assertEquals(listOf(20, 3000, 390, 3390, 611), summary(10, 10))
        // The 21st print moves to the medium tier at 590.
        assertEquals(listOf(21, 3150, 590, 3740, 674), summary(10, 10, 1))
        // 101 prints ship free; 15150 × 22 / 122 ≈ 2731.97 rounds up to 2732, so VAT is rounded,
        // not truncated.
        assertEquals(listOf(101, 15150, 0, 15150, 2732), summary(100, 1))
        // A negative copy count adds no prints.
        assertEquals(listOf(2, 300, 390, 690, 124), summary(-3, 2))
        // No prints at all gives no totals.
        assertNull(summary(0))
        // 50 prints fall between the two remaining tiers, so no tier matches and totals is null.
        assertNull(pricing.copy(tiers = pricing.tiers.take(2)).totals(listOf(50)))
        // 1210 × 2100 / 12100 = 210 exactly at 21 %.
        assertEquals(210, pricing.copy(unitPriceCents = 1210, vatRateBp = 2100, tiers = listOf(PrintShippingTier("free", 1, null, 0))).totals(listOf(1))!!.vatCents)
    }

    @Test
    fun moneyIsShownInSlovenianEurosOrDinars() {
        // Slovenian format: dot for thousands, comma for decimals, no-break space before the sign;
        // the currency defaults to euros.
        assertEquals("1,50\u00a0€", PrintFormat.money(150))
        assertEquals("1.234,56\u00a0€", PrintFormat.money(123456, "EUR"))
        // Currencies other than EUR show their code instead of a sign.
        assertEquals("300,00\u00a0RSD", PrintFormat.money(30000, "RSD"))
    }

    @Test
    fun staffMayMoveAnOrderOnlyAlongTheAllowedTransitions() {
        // Checks every from–to pair; no status may move to itself.
        val allowed = PrintOrderStatus.entries.associateWith { from -> PrintOrderStatus.entries.filter { printOrderTransitionAllowed(from, it) } }
        assertEquals(mapOf(
            DRAFT to listOf(CANCELLED),
            RECEIVED to listOf(PRINTING, SHIPPED, CANCELLED),
            PRINTING to listOf(RECEIVED, SHIPPED, CANCELLED),
            SHIPPED to listOf(PRINTING, DELIVERED),
            DELIVERED to listOf(SHIPPED),
            CANCELLED to listOf(RECEIVED),
        ), allowed)
    }

    @Test
    fun paymentCodesGetSlovenianLabelsAndUnknownOnesStayVisible() {
        // Unknown codes come back unchanged rather than blank.
        assertEquals(listOf("Kartica", "Kovanci", "paypal"), listOf("card", "coins", "paypal").map(PaymentLabels::methodLabel))
        assertEquals(listOf("Odobreno", "Vračilo", "Storno", "pending"), listOf("approved", "refunded", "voided", "pending").map(PaymentLabels::statusLabel))
        // "kiosk" and "web" share one label.
        assertEquals(listOf("Stara baza", "Test", "Kiosk", "Kiosk"), listOf("legacy-import", "admin-test", "kiosk", "web").map(PaymentLabels::sourceLabel))
    }
}
