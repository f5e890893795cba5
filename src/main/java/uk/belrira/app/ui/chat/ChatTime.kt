/*
 * Turns ISO timestamp strings into short Slovenian labels for chat screens. Every public formatter
 * parses through DashboardFormatters.parseIso, converts to the device's default zone and picks a
 * pattern by how recent the moment is. Input that does not parse gives an empty string rather than
 * an error. The formatters are built once and shared, and MessengerStyle reuses the locale, the
 * HH:mm formatter and capitalize for its separators.
 */
package uk.belrira.app.ui.chat

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

import uk.belrira.app.core.ui.DashboardFormatters

/**
 * Oblikovanje časov pogovorov (sl-SI, 24-urni čas).
 */
object ChatTime {
    val locale: Locale = Locale("sl", "SI")

    /**
     * Public because MessengerStyle.separatorText formats its clock part with it.
     */
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", locale)
    private val shortDate: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(locale)
    private val shortDateTime: DateTimeFormatter =
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.SHORT).withLocale(locale)
    private val dayMonth: DateTimeFormatter = DateTimeFormatter.ofPattern("d. M.", locale)

    /** Kratek dan v tednu. */
    private val weekday: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE", locale)

    fun date(iso: String): Instant? = DashboardFormatters.parseIso(iso)

    /**
     * The default zone is read on every call, so a change of device zone applies to the next
     * label.
     */
    private fun zoned(iso: String): ZonedDateTime? = date(iso)?.atZone(ZoneId.systemDefault())

    /**
     * Compares calendar dates in the timestamp's zone rather than a 24-hour span, so 23:59
     * yesterday is not today even one minute later.
     */
    private fun isToday(dateTime: ZonedDateTime): Boolean =
        dateTime.toLocalDate() == LocalDate.now(dateTime.zone)

    /**
     * Today gives "14:05", any other day only the localized short date.
     */
    fun short(iso: String): String {
        val date = zoned(iso) ?: return ""
        return (if (isToday(date)) timeFormatter else shortDate).format(date)
    }

    /**
     * Čas za seznam pogovorov: danes → čas, v zadnjih 6 dneh →
     * kratek dan v tednu (brez pike), starejše → "d. M.".
     */
    fun messenger(iso: String): String {
        val date = zoned(iso) ?: return ""
        return when {
            isToday(date) -> timeFormatter.format(date)
            // The window is exactly 6 × 24 hours back from now, not six calendar days; yesterday
            // also lands here as a weekday, and a message six days ago at a later clock time than
            // now falls through to the day-and-month form.
            date.toInstant().isAfter(Instant.now().minus(6, ChronoUnit.DAYS)) ->
                capitalize(weekday.format(date).replace(".", ""))
            else -> dayMonth.format(date)
        }
    }

    /** Čas v pogovoru: danes → čas, sicer lokaliziran kratek datum + čas. */
    fun time(iso: String): String {
        // Unlike short, non-today messages keep their clock time next to the date.
        val date = zoned(iso) ?: return ""
        return (if (isToday(date)) timeFormatter else shortDateTime).format(date)
    }

    /**
     * Only a lowercase first character is changed, title-cased with the Slovenian locale; an empty
     * string comes back unchanged.
     */
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
}
