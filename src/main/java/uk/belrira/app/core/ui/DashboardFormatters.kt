/*
 * Formats money, counts, percentages and timestamps for dashboards in the Slovenian locale, so
 * decimals use a comma. Money inputs are integer cents divided by 100, and the whole-unit variants
 * round with roundToLong, which rounds halves upward. Timestamps go through parseIso and are shown
 * in the device time zone; the display formatters echo unparsable input back, and the age helpers
 * treat it as missing or stale.
 */
package uk.belrira.app.core.ui

import java.text.NumberFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToLong

object DashboardFormatters {

    private val slovenia: Locale = Locale("sl", "SI")

    /**
     * Only RSD is kept as given; every other code is shown as EUR.
     */
    private fun currencyFormatter(currency: String): NumberFormat {
        val format = NumberFormat.getCurrencyInstance(slovenia)
        format.currency = Currency.getInstance(
            when (currency.uppercase()) {
                "RSD" -> "RSD"
                else -> "EUR"
            }
        )
        return format
    }

    fun money(cents: Int, currency: String): String =
        currencyFormatter(currency).format(cents / 100.0)

    fun moneyWhole(cents: Int, currency: String): String {
        val format = currencyFormatter(currency)
        format.maximumFractionDigits = 0
        format.minimumFractionDigits = 0
        // Rounds before formatting; for example, 12,350 cents becomes 123.5 and then 124.
        val value = (cents / 100.0).roundToLong()
        return format.format(value)
    }

    fun wholeNumber(cents: Int): String {
        val format = NumberFormat.getNumberInstance(slovenia)
        format.maximumFractionDigits = 0
        format.minimumFractionDigits = 0
        format.isGroupingUsed = true
        return format.format((cents / 100.0).roundToLong())
    }

    fun compactWhole(cents: Int): String {
        val value = (cents / 100.0).roundToLong().toDouble()
        val absolute = kotlin.math.abs(value)
        // Below 10,000 whole units the grouped full number is used; for example, 1,234,567 cents
        // rounds to 12,346 and prints as 12,3k, while 150,000 units prints as 150k.
        if (absolute < 10_000) return wholeNumber(cents)
        val format = NumberFormat.getNumberInstance(slovenia)
        format.isGroupingUsed = false
        return when {
            absolute < 999_500 -> {
                format.maximumFractionDigits = if (absolute < 100_000) 1 else 0
                format.minimumFractionDigits = 0
                "${format.format(value / 1_000)}k"
            }
            else -> {
                format.maximumFractionDigits = 1
                format.minimumFractionDigits = 0
                "${format.format(value / 1_000_000)}M"
            }
        }
    }

    fun number(value: Int): String = NumberFormat.getNumberInstance(slovenia).format(value)

    fun percent(value: Double, digits: Int = 1): String {
        val format = NumberFormat.getNumberInstance(slovenia)
        format.maximumFractionDigits = digits
        format.minimumFractionDigits = 0
        // The value is printed as given, not scaled by 100, so 12.34 with one digit becomes 12,3
        // %.
        return "${format.format(value)} %"
    }

    private val dateTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("d. M. yyyy HH:mm", slovenia)
    private val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("d. M. yyyy", slovenia)
    private val timeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("HH:mm", slovenia)

    fun parseIso(iso: String?): Instant? {
        if (iso.isNullOrBlank()) return null
        // Tries strings with an explicit offset first, then falls back to Instant parsing; if both
        // fail the result is null.
        return runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()
            ?: runCatching { Instant.parse(iso) }.getOrNull()
    }

    fun dateTime(iso: String): String {
        val instant = parseIso(iso) ?: return iso
        return dateTimeFormatter.format(instant.atZone(ZoneId.systemDefault()))
    }

    fun date(iso: String): String {
        val instant = parseIso(iso) ?: return iso
        return dateFormatter.format(instant.atZone(ZoneId.systemDefault()))
    }

    fun time(iso: String): String {
        val instant = parseIso(iso) ?: return iso
        return timeFormatter.format(instant.atZone(ZoneId.systemDefault()))
    }

    fun snapshotAge(iso: String?): String? {
        val instant = parseIso(iso) ?: return null
        val seconds = (System.currentTimeMillis() - instant.toEpochMilli()) / 1000
        return when {
            // Seconds, minutes and hours are truncated, so 119 s reads as 1 min.
            seconds < 60 -> "pred ${seconds}s"
            seconds < 3600 -> "pred ${seconds / 60} min"
            else -> "pred ${seconds / 3600} h"
        }
    }

    fun isSnapshotStale(iso: String?): Boolean {
        val instant = parseIso(iso) ?: return true
        // A timestamp older than five minutes, or a missing one, counts as stale.
        return (System.currentTimeMillis() - instant.toEpochMilli()) > 5 * 60 * 1_000
    }

    fun relative(millis: Long): String {
        // Zero or negative millis means no timestamp and shows a dash.
        if (millis <= 0) return "—"
        val seconds = (System.currentTimeMillis() - millis) / 1000
        return when {
            seconds < 5 -> "pravkar"
            seconds < 60 -> "pred $seconds s"
            seconds < 3600 -> "pred ${seconds / 60} min"
            seconds < 86400 -> "pred ${seconds / 3600} h"
            else -> {
                val days = seconds / 86400
                // Exactly one whole day gets its own word; 48 hours and more use the day count.
                if (days == 1L) "včeraj" else "pred $days dnevi"
            }
        }
    }
}
