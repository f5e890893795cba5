/*
 * Reduces a list of payment transactions to display totals. compute first keeps only the accepted
 * sources, then makes one pass that adds up approved, refunded and voided cents and gathers
 * normalized currency codes. The result is an immutable value built once from those tallies.
 */
package uk.belrira.app.core.ui

import uk.belrira.app.core.contract.PaymentTransactionDTO

data class TransactionSummary(
    val netAmountCents: Int,
    val transactionCount: Int,
    val copiesSold: Int,
    val refundedCents: Int,
    val voidedCents: Int,
    val currency: String,
    val mixedCurrency: Boolean,
) {
    companion object {
        // Only kiosk and legacy-import sales count; falls back to EUR unless exactly one currency is present.
        fun compute(transactions: List<PaymentTransactionDTO>): TransactionSummary {
            val salesChannel = transactions.filter { it.source == "kiosk" || it.source == "legacy-import" }
            val currencies = mutableSetOf<String>()
            var approvedCents = 0
            var transactionCount = 0
            var copiesSold = 0
            var refundedCents = 0
            var voidedCents = 0

            for (t in salesChannel) {
                // A null currency counts as EUR, and trimming plus uppercasing merges values like
                // " eur" and "EUR". Every kept row adds its currency, whatever its status.
                currencies += (t.currency ?: "EUR").trim().uppercase()
                // Unknown statuses add nothing to any total. Only approved rows count toward
                // transactions and copies, and null copies add 0.
                when (t.status) {
                    "approved" -> {
                        approvedCents += t.amountCents
                        transactionCount += 1
                        copiesSold += t.copies ?: 0
                    }
                    "refunded" -> refundedCents += t.amountCents
                    "voided" -> voidedCents += t.amountCents
                }
            }

            // Example: approved 1500 and 500, refunded 500 gives net 1500 and count 2. Currencies
            // {EUR, USD} give EUR with mixedCurrency true. An empty list gives all zeros, EUR and
            // false.
            return TransactionSummary(
                netAmountCents = approvedCents - refundedCents - voidedCents,
                transactionCount = transactionCount,
                copiesSold = copiesSold,
                refundedCents = refundedCents,
                voidedCents = voidedCents,
                currency = if (currencies.size == 1) currencies.first() else "EUR",
                mixedCurrency = currencies.size > 1,
            )
        }
    }
}
