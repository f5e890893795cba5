/*
 * Provides calendar helpers for placement dates held as "YYYY-MM-DD" strings, plus a two-season
 * yearly model. Nearly every helper goes through date(), and malformed input falls back to the
 * input itself, 0 or an empty string instead of throwing. validate checks that a PlacementDates
 * set parses and is in order, and phase then places a single day within it. season maps a day to a
 * summer or winter season, and defaultDates builds a PlacementDates around that season.
 */
package uk.belrira.app.core.contract

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Placement/operating dates and the seasonal model. All calendar math runs in
 * Europe/Ljubljana. Dates are "YYYY-MM-DD".
 */
object PlacementDay {

    /**
     * Only today() uses the zone; all other arithmetic runs on zone-free LocalDate values.
     */
    private val ljubljana: ZoneId = ZoneId.of("Europe/Ljubljana")
    private val iso: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /** Ljubljana calendar date, "YYYY-MM-DD". */
    fun today(): String = LocalDate.now(ljubljana).format(iso)

    /** Parse a defensive ISO date, or null when malformed. */
    fun date(isoDay: String): LocalDate? = if (isoDay.length != 10) null else runCatching { LocalDate.parse(isoDay, iso) }.getOrNull()

    /** Format a calendar date as "YYYY-MM-DD". */
    fun iso(date: LocalDate): String = date.format(iso)

    fun isValid(isoDay: String): Boolean = date(isoDay) != null

    /** Add `days` (may be negative) to a "YYYY-MM-DD". */
    fun addDays(isoDay: String, days: Int): String = date(isoDay)?.plusDays(days.toLong())?.format(iso) ?: isoDay

    /** Whole days from `from` to `to` (to − from); 0 when either is malformed. */
    fun between(from: String, to: String): Int {
        // Either date failing to parse yields 0, so a caller cannot tell a bad input from the same
        // day; between("2026-03-30", "2026-04-01") is 2, and swapping the arguments gives -2.
        val a = date(from) ?: return 0
        val b = date(to) ?: return 0
        return ChronoUnit.DAYS.between(a, b).toInt()
    }

    /** "D. M. YYYY" — full. */
    fun format(isoDay: String?): String { if (isoDay == null) return ""; val d = date(isoDay) ?: return isoDay; return "${d.dayOfMonth}. ${d.monthValue}. ${d.year}" }

    /** "D. M." — for the first leg of a within-a-year range. */
    fun formatShort(isoDay: String): String { val d = date(isoDay) ?: return isoDay; return "${d.dayOfMonth}. ${d.monthValue}." }

    /** "D. M. – D. M. YYYY" (short pattern without the year when from/to share one year), or a
     *  single date when they coincide. */
    fun formatRange(from: String, to: String): String {
        // The year is compared by the first four characters only, so ("2026-05-01", "2026-09-30")
        // gives "1. 5. – 30. 9. 2026", while a range across two years keeps both years.
        if (from == to) return format(from)
        return if (from.take(4) == to.take(4)) "${formatShort(from)} – ${format(to)}" else "${format(from)} – ${format(to)}"
    }

    /** 1 = Sunday … 7 = Saturday, or 0 when malformed. */
    fun weekday(isoDay: String): Int {
        val d = date(isoDay) ?: return 0
        // Sunday is 1, so weekdayNames, which starts with "ned", is indexed by w - 1.
        return when (d.dayOfWeek) {
            DayOfWeek.SUNDAY -> 1; DayOfWeek.MONDAY -> 2; DayOfWeek.TUESDAY -> 3
            DayOfWeek.WEDNESDAY -> 4; DayOfWeek.THURSDAY -> 5; DayOfWeek.FRIDAY -> 6
            DayOfWeek.SATURDAY -> 7
        }
    }

    fun isWeekend(isoDay: String): Boolean { val w = weekday(isoDay); return w == 1 || w == 7 }

    private val weekdayNames: List<String> = listOf("ned", "pon", "tor", "sre", "čet", "pet", "sob")
    private val monthNames: List<String> = listOf("jan", "feb", "mar", "apr", "maj", "jun", "jul", "avg", "sep", "okt", "nov", "dec")

    fun weekdayName(isoDay: String): String { val w = weekday(isoDay); return if (w in 1..7) weekdayNames[w - 1] else "" }
    fun monthName(month: Int): String = if (month in 1..12) monthNames[month - 1] else ""

    // ─── Validation ─────────────────────────────────────────────────────────────

    /** The six editable dates, in chronological order. */
    private val dateLabels: List<Pair<(PlacementDates) -> String, String>> = listOf(
        { d: PlacementDates -> d.setupFrom } to "začetek okna postavitve",
        { d: PlacementDates -> d.setupTo } to "konec okna postavitve",
        { d: PlacementDates -> d.operatingFrom } to "začetek obratovanja",
        { d: PlacementDates -> d.operatingTo } to "konec obratovanja",
        { d: PlacementDates -> d.teardownFrom } to "začetek okna razstavitve",
        { d: PlacementDates -> d.teardownTo } to "konec okna razstavitve",
    )

    /** Validate a PlacementDates set; empty = valid. */
    fun validate(d: PlacementDates): List<String> {
        val errs = mutableListOf<String>()
        // The ordering checks below compare raw strings, so they run only once all six dates
        // parse. Comparing unparsed text would give meaningless results.
        for ((get, label) in dateLabels) if (!isValid(get(d))) errs.add("Datum »$label« ni veljaven.")
        if (errs.isEmpty()) {
            if (d.setupFrom > d.setupTo) errs.add("Okno postavitve: začetek je za koncem.")
            // An equal date is allowed, so setup may end on the same day operation starts, and
            // teardown may start on the day it ends.
            if (d.setupTo > d.operatingFrom) errs.add("Postavitev se mora končati najpozneje na dan začetka obratovanja.")
            if (d.operatingFrom > d.operatingTo) errs.add("Obratovanje: začetek je za koncem.")
            if (d.operatingTo > d.teardownFrom) errs.add("Razstavitev se lahko začne najprej na dan konca obratovanja.")
            if (d.teardownFrom > d.teardownTo) errs.add("Okno razstavitve: začetek je za koncem.")
        }
        return errs
    }

    // ─── Runtime phase ──────────────────────────────────────────────────────────

    /** From a settled dates object, the runtime phase key for a given Ljubljana day. */
    fun phase(d: PlacementDates, on: String): String = when {
        // Zero-padded ISO strings sort lexicographically in date order, so plain string comparison
        // works here. setupTo and teardownFrom are not read. With operatingTo "2026-09-30", that
        // day is still "operating" and "2026-10-01" is "teardown".
        on < d.setupFrom -> "before"
        on < d.operatingFrom -> "setup"
        on <= d.operatingTo -> "operating"
        on <= d.teardownTo -> "teardown"
        else -> "after"
    }

    /** Slovenian label for a phase key; unknown keys are returned unchanged. */
    fun phaseLabel(phase: String): String = when (phase) {
        "before" -> "Pred postavitvijo"
        "setup" -> "Postavljanje"
        "operating" -> "Obratuje"
        "teardown" -> "Razstavljanje"
        "after" -> "Končano"
        else -> phase
    }

    // ─── Season model ───────────────────────────────────────────────────────────

    /** The two operating seasons. */
    data class Season(val kind: String, val year: Int) {
        /** Inclusive operating-period span: summer Apr 1–Oct 31; winter Nov 1–Mar 31. */
        val range: Pair<String, String>
            get() = if (kind == "winter") "$year-11-01" to "${year + 1}-03-31" else "$year-04-01" to "$year-10-31"

        /** Slovenian label: "Poletje 2026" / "Zima 2026/27". */
        val label: String
            get() {
                if (kind == "winter") {
                    // Only the last two digits of the next year are shown, so year 2026 gives
                    // "Zima 2026/27".
                    val nextYear = (year + 1).toString().takeLast(2)
                    return "Zima $year/$nextYear"
                }
                return "Poletje $year"
            }

        /**
         * Seasons alternate: summer Y is followed by winter Y, and winter Y by summer Y+1.
         */
        val next: Season
            get() = if (kind == "winter") Season("summer", year + 1) else Season("winter", year)
        val previous: Season
            get() = if (kind == "winter") Season("summer", year) else Season("winter", year - 1)
    }

    /** The season containing `isoDay`, or the next one when it starts within `lookaheadDays`.
     *  A winter season spans the calendar-year boundary and is keyed by its starting year. */
    fun season(isoDay: String, lookaheadDays: Int = 30): Season {
        // mapNotNull drops any part that is not a number, so a size other than three means the
        // string does not have the date's shape.
        val parts = isoDay.split("-").mapNotNull { it.toIntOrNull() }
        // Not three numeric parts: fall back to a fixed season.
        if (parts.size != 3) return Season("summer", 2026)
        val year = parts[0]
        val mo = parts[1]
        // November and December start a winter keyed by this year. January to March belong to the
        // winter that started the previous year.
        val season =
            if (mo >= 11) Season("winter", year)
            else if (mo <= 3) Season("winter", year - 1)
            else Season("summer", year)
        // For "2026-03-15" the season is winter 2025, and summer 2026 starts on 2026-04-01, 17
        // days away. That is within 30 days, so summer 2026 is returned. An unparseable day such
        // as "2026-02-30" makes between return 0, which keeps the current season.
        val daysToStart = between(isoDay, season.next.range.first)
        if (daysToStart in 1..lookaheadDays) return season.next
        return season
    }

    /** Default PlacementDates for a given Ljubljana today. */
    fun defaultDates(today: String): PlacementDates {
        val season = season(today)
        // For today "2026-10-10" the lookahead picks winter 2026. Operation then runs from
        // 2026-12-01 to 2027-03-01, setup from 2026-11-24 to 2026-12-01, and teardown from
        // 2027-03-01 to 2027-03-08.
        val operatingFrom = if (season.kind == "winter") "${season.year}-12-01" else "${season.year}-05-01"
        val operatingTo = if (season.kind == "winter") "${season.year + 1}-03-01" else "${season.year}-09-30"
        return PlacementDates(
            setupFrom = addDays(operatingFrom, -7),
            setupTo = operatingFrom,
            operatingFrom = operatingFrom,
            operatingTo = operatingTo,
            teardownFrom = operatingTo,
            teardownTo = addDays(operatingTo, 7),
        )
    }
}
