/*
 * Formats cent amounts as whole-unit currency text and picks Slovenian plural forms by count; both
 * functions are stateless.
 */
package uk.belrira.app.core.contract

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formatter za denar v centih z `sl-SI` lokalizacijo, zaokrožen na cele enote brez decimalk.
 *
 * Podpira EUR (default) in RSD — ostale vrednosti padejo nazaj na EUR.
 */
object LiveCardMoney {
    fun format(cents: Int, currency: String?): String {
        val code = currency?.uppercase()
            ?.let { if (it == "RSD") "RSD" else "EUR" } ?: "EUR"
        val f = NumberFormat.getCurrencyInstance(Locale("sl", "SI"))
        f.currency = Currency.getInstance(code)
        f.maximumFractionDigits = 0
        f.minimumFractionDigits = 0
        // Cents become whole units before formatting: 1250 gives 12.5, which Math.round makes 13.
        return f.format(Math.round(cents / 100.0))
    }

    /** Izbere slovensko obliko glede na število: ednina, dvojina, 3–4, ostalo. */
    fun slovenianForm(count: Int, one: String, two: String, few: String, many: String): String {
        // Only the last two digits count, so 101 takes the singular and 102 the dual, while 11 to
        // 14 fall to many.
        val n = count % 100
        return when {
            n == 1 -> one
            n == 2 -> two
            n == 3 || n == 4 -> few
            else -> many
        }
    }
}
