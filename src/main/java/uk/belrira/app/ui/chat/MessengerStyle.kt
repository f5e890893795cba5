/*
 * Holds the shared look of the chat screens: colours, bubble corner radii, the time gaps that
 * drive message grouping and separators, and two text helpers. The initials feed ChatAvatar, and
 * separatorText builds the labels between messages using ChatTime's locale, formatter and
 * capitalize.
 */
package uk.belrira.app.ui.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** Vizualna izhodišča za pogovore. */
object MessengerStyle {
    val blue = Color(0xFF0084FF) // modra Messenger
    val bubbleRadius = 18.dp
    /**
     * Used for bubble corners that need a smaller radius than bubbleRadius.
     */
    val bubbleTightRadius = 5.dp // manjši polmer oblačka

    val online = Color(0xFF34C759) // zelena prisotnosti

    /** Sosednja sporočila znotraj tega okna se združijo v skupino. */
    const val groupGapMs = 60_000L

    /** Separator časa, ko med sporočili poteče vsaj toliko. */
    const val separatorGapMs = 15 * 60_000L

    /** Dve začetnici iz imena ("Ime Priimek" → "IP"). */
    fun initials(name: String): String {
        // Splitting on single spaces and dropping blanks keeps double spaces from making empty
        // words; only the first two words count, so "Ana Marija Novak" gives "AM".
        val words = name.split(" ").filter { it.isNotBlank() }.take(2)
        val letters = words.mapNotNull { it.firstOrNull()?.toString()?.uppercase() }
        // An empty or all-blank name gives "?".
        return if (letters.isEmpty()) "?" else letters.joinToString("")
    }

    /** Separator časa: danes → čas, včeraj → "Včeraj …", zadnji teden → dan in čas, sicer datum in čas. */
    fun separatorText(instant: Instant): String {
        val zone = ZoneId.systemDefault()
        val date = instant.atZone(zone)
        val today = LocalDate.now(zone)
        val day = date.toLocalDate()
        val time = ChatTime.timeFormatter.format(date)
        return when {
            // Yesterday is tested before the six-day window, so the day before today always reads
            // "Včeraj 14:05" and never a weekday.
            day == today -> time
            day == today.minusDays(1) -> "Včeraj $time"
            // The same 6 × 24 hour window as ChatTime.messenger; these patterns are built anew on
            // each call.
            instant.isAfter(Instant.now().minus(6, ChronoUnit.DAYS)) ->
                ChatTime.capitalize(DateTimeFormatter.ofPattern("EEE HH:mm", ChatTime.locale).format(date))
            else -> DateTimeFormatter.ofPattern("d. M. yyyy, HH:mm", ChatTime.locale).format(date)
        }
    }
}
