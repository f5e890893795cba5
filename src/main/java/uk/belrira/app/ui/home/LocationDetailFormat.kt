/*
 * Turns timestamps, numbers, percentage deltas, money and day ranges into Slovenian display
 * strings for the location detail view. The timestamp helpers parse through
 * DashboardFormatters.parseIso and render in the device's default zone. Each helper returns a
 * fallback value on null or unparseable input instead of throwing: an em-dash, the raw input, or
 * false. The only state is the shared locale and formatter instances.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.roundToInt
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.StatusColors

/**
 * Pure Slovenian formatting helpers for the location detail view.
 */
internal object LocationDetailFormat {
    private val slovenia = Locale("sl", "SI")
    /**
     * DateTimeFormatter is immutable, so these single instances serve every call.
     */
    private val shortFormatter = DateTimeFormatter.ofPattern("d.M.yy HH:mm", slovenia)
    private val dayFormatter = DateTimeFormatter.ofPattern("dd. MM. yyyy", slovenia)

    /** Compact timestamp; an em-dash when the input can't be parsed. */
    fun shortDateTime(iso: String?): String {
        val instant = DashboardFormatters.parseIso(iso) ?: return "—"
        return shortFormatter.format(instant.atZone(ZoneId.systemDefault()))
    }

    /** Full day label; the raw input when it can't be parsed. */
    fun day(iso: String): String {
        val instant = DashboardFormatters.parseIso(iso) ?: return iso
        return dayFormatter.format(instant.atZone(ZoneId.systemDefault()))
    }

    /** True when the ISO timestamp falls on today's calendar date (device zone). */
    fun isToday(iso: String): Boolean {
        val instant = DashboardFormatters.parseIso(iso) ?: return false
        return instant.atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()
    }

    /** Whole-number-friendly decimal: "12" or "12,5". */
    fun number(value: Double): String {
        // A value is whole when rounding leaves it unchanged: 12.0 gives "12", while 12.46 is
        // formatted with a dot under Locale.US and becomes "12,5" once the dot is swapped for a
        // comma.
        val isWhole = round(value) == value
        if (isWhole) return value.toLong().toString()
        return String.format(Locale.US, "%.1f", value).replace(".", ",")
    }

    /**
     * The sign and "enako" are decided after rounding, so anything from −0.5 to 0.5 counts as
     * unchanged; −3.6 rounds to −4 and prints "−4 %" with a Unicode minus, or "−4 o. t." when
     * points is true.
     */
    fun percent(value: Double?, points: Boolean = false): String {
        if (value == null) return "—"
        val rounded = value.roundToInt()
        if (rounded == 0) return "enako"
        val sign = if (rounded > 0) "+" else "\u2212"
        val unit = if (points) "o. t." else "%"
        return "$sign${abs(rounded)} $unit"
    }

    /** Trend / delta color: green for up, red for down, neutral otherwise. */
    @Composable
    fun percentColor(value: Double?): Color {
        // Rounds the same way as percent, so the colour always matches the label; 0.4 is neutral,
        // as "enako" is.
        val rounded = value?.roundToInt()
        return when {
            rounded == null || rounded == 0 -> MaterialTheme.colorScheme.onSurfaceVariant
            rounded > 0 -> StatusColors.green
            else -> StatusColors.red
        }
    }

    /**
     * Revenue formatter. Uses the shared [DashboardFormatters.money]
     * formatter; a null value (unavailable cents) yields an em-dash.
     */
    fun money(cents: Double?, currency: String): String {
        if (cents == null) return "—"
        // The cents are rounded to Int first; roundToInt clamps values beyond the Int range.
        return DashboardFormatters.money(cents.roundToInt(), currency)
    }

    /**
     * Slovenian, range-aware label for the displayed period. Collapses
     * redundant components when the range is within a month/year:
     *
     *  - same day               -> "d. M."
     *  - same year & month      -> "d.–d. M."
     *  - same year only         -> "d. M. – d. M."
     *  - cross year             -> "d. M. yyyy – d. M. yyyy"
     *
     * Unparseable input falls back to the raw "from – to" string.
     */
    fun dayRange(fromDay: String, toDay: String): String {
        // Splits "yyyy-MM-dd" on dashes and drops non-numeric pieces; null unless exactly three
        // numbers remain, and leading zeros vanish, so "2024-03-05" becomes [2024, 3, 5].
        fun parts(s: String): List<Int>? =
            s.split("-").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }

        val f = parts(fromDay)
        val t = parts(toDay)
        if (f == null || t == null) return "$fromDay – $toDay"
        val (fy, fm, fd) = f
        val (ty, tm, td) = t
        // Example: 2024-03-05 to 2024-03-12 shares year and month, giving "5.–12. 3."; 2024-03-05
        // to 2024-04-02 gives "5. 3. – 2. 4.".
        return when {
            fy != ty -> "$fd. $fm. $fy – $td. $tm. $ty"
            fm == tm && fd == td -> "$fd. $fm."
            fm == tm -> "$fd.–$td. $fm."
            else -> "$fd. $fm. – $td. $tm."
        }
    }
}
