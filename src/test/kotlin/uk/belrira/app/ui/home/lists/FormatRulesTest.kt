/*
 * Plain JVM tests, with no Android runner, of TransactionSummary.compute, MonthRange and
 * DashboardFormatters. The tx helper builds a PaymentTransactionDTO with fixed ids and creation
 * time and varies only status, amount, copies, currency and source. The month and age checks take
 * their inputs from the current clock.
 */
package uk.belrira.app.core.ui

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uk.belrira.app.core.contract.PaymentTransactionDTO

/** This month's transaction totals, the month range the query sends, and the dashboards' number rules. */
class FormatRulesTest {
    private fun tx(status: String, cents: Int, copies: Int? = 1, currency: String? = "EUR", source: String = "kiosk") =
        PaymentTransactionDTO("id", "t", "TRX", "pc", paymentMethod = "card", status = status, amountCents = cents,
            currency = currency, copies = copies, source = source, createdAt = "2024-05-01T10:00:00Z")

    @Test
    fun summaryNetsRefundsAndVoidsOfKioskAndImportedSalesOnly() {
        val summary = TransactionSummary.compute(listOf(
            tx("approved", 1500, copies = 3), tx("approved", 500, copies = null, currency = " eur"), tx("refunded", 500),
            tx("voided", 200, source = "legacy-import"), tx("pending", 9999), tx("approved", 7000, source = "web"),
        ))
        // The kiosk and legacy-import rows count and the web row does not, and the pending row is
        // ignored. The two approved sales of 1500 and 500 give 2000 across 2 sales, with 3 copies
        // because a null count adds nothing. Subtracting the 500 refund and the 200 void gives a
        // net of 1300, and " eur" is read as EUR.
        assertEquals(TransactionSummary(1300, 2, 3, 500, 200, "EUR", false), summary)
        val mixed = TransactionSummary.compute(listOf(tx("approved", 100, currency = "RSD"), tx("approved", 100, currency = null)))
        // RSD next to a null currency counts as mixed, and the summary then reports EUR.
        assertEquals("EUR" to true, mixed.currency to mixed.mixedCurrency)
        // A summary holding only a refund still takes its currency, upper-cased.
        assertEquals("RSD", TransactionSummary.compute(listOf(tx("refunded", 100, currency = "rsd"))).currency)
        // An empty list gives all zeros in EUR.
        assertEquals(TransactionSummary(0, 0, 0, 0, 0, "EUR", false), TransactionSummary.compute(emptyList()))
    }

    @Test
    fun monthRangeRunsFromTheFirstToTheLastDayOfThisMonth() {
        val (from, to) = MonthRange.currentMonth()
        val first = LocalDate.parse(from)
        val last = LocalDate.parse(to)
        assertEquals(LocalDate.now().withDayOfMonth(1), first)
        assertEquals(first.month, last.month)
        // The day after the last date is the first of a month, which proves that to is the month's
        // last day.
        assertEquals(1, last.plusDays(1).dayOfMonth)
        // queryDay writes the date in ISO form, here a leap day.
        assertEquals("2024-02-29", MonthRange.queryDay(LocalDate.of(2024, 2, 29)))
    }

    @Test
    fun compactAmountsSwitchToThousandsAndMillions() {
        // Inputs are cents. 999 900 is 9 999 €, shown whole with a dot between the thousands. 1
        // 234 567 is 12 345,67 €, shown as 12,3k with a decimal comma.
        assertEquals("9.999", DashboardFormatters.compactWhole(999_900))
        assertEquals("12,3k", DashboardFormatters.compactWhole(1_234_567))
        assertEquals("150k", DashboardFormatters.compactWhole(15_000_000))
        // 999.600 rounds up to a million, so it is shown in millions.
        assertEquals("1M", DashboardFormatters.compactWhole(99_960_000))
        assertEquals("1,5M", DashboardFormatters.compactWhole(150_000_000))
        assertEquals("12,3 %", DashboardFormatters.percent(12.34))
    }

    @Test
    fun agesAndStalenessOfSnapshots() {
        val now = System.currentTimeMillis()
        fun iso(secondsAgo: Long) = java.time.Instant.ofEpochMilli(now - secondsAgo * 1000).toString()
        // 119 seconds shows as 1 min, so whole minutes are cut rather than rounded.
        assertEquals("pred 1 min", DashboardFormatters.snapshotAge(iso(119)))
        assertEquals("pred 2 h", DashboardFormatters.snapshotAge(iso(2 * 3600 + 5)))
        assertEquals(null, DashboardFormatters.snapshotAge("včeraj"))
        // A snapshot is stale at 301 seconds but not at 120, and a missing time is always stale.
        assertTrue(DashboardFormatters.isSnapshotStale(iso(301)))
        assertTrue(!DashboardFormatters.isSnapshotStale(iso(120)))
        assertTrue(DashboardFormatters.isSnapshotStale(null))
        // A day and a second ago reads včeraj, exactly two days reads pred 2 dnevi, and time 0
        // shows a dash.
        assertEquals("včeraj", DashboardFormatters.relative(now - 86_400_000L - 1000))
        assertEquals("pred 2 dnevi", DashboardFormatters.relative(now - 2 * 86_400_000L))
        assertEquals("—", DashboardFormatters.relative(0))
        // Offsets are accepted as well as instants; unreadable text is shown as it came.
        assertEquals(DashboardFormatters.parseIso("2024-05-01T10:00:00Z"), DashboardFormatters.parseIso("2024-05-01T12:00:00+02:00"))
        assertEquals("ne vem", DashboardFormatters.dateTime("ne vem"))
    }
}
