/*
 * Checks the labels that ChatTime and MessengerStyle make from timestamps, along with initials,
 * voice recording durations and chat file paths. iso builds timestamps relative to today in the
 * device's zone, so the expectations hold whatever day and zone the tests run in. Weekday names
 * are checked only by their shape, because their text depends on the locale.
 */
package uk.belrira.app.ui.chat

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Labels of the conversation list, the bubbles and the thread's separators, in the device's zone. */
@RunWith(RobolectricTestRunner::class)
class ChatTimeTest {
    private val zone = ZoneId.systemDefault()

    /**
     * Returns the UTC instant string for a local clock time a number of days before today. For
     * example, iso(0, "09:05") is today at 09:05 local time.
     */
    private fun iso(daysAgo: Long, time: String) =
        LocalDate.now(zone).minusDays(daysAgo).atTime(LocalTime.parse(time)).atZone(zone).toInstant().toString()

    @Test
    fun listTimesAreTheClockTodayAWeekdayThisWeekAndTheDateBefore() {
        assertEquals("09:05", ChatTime.messenger(iso(0, "09:05")))
        val yesterday = ChatTime.messenger(iso(1, "12:00"))
        // Yesterday shows as a weekday name, checked as one capitalised word.
        assertTrue(yesterday, yesterday.matches(Regex("\\p{Lu}\\p{Ll}+")))
        val old = LocalDate.now(zone).minusDays(10)
        // Older dates show as day and month, so 5 March becomes "5. 3.".
        assertEquals("${old.dayOfMonth}. ${old.monthValue}.", ChatTime.messenger(iso(10, "12:00")))
        // An unparseable string gives an empty label.
        assertEquals("", ChatTime.messenger("ni datum"))
    }

    @Test
    fun bubbleTimesShowTheClockTodayAndTheDateWithTheClockBefore() {
        assertEquals("09:05", ChatTime.time(iso(0, "09:05")))
        assertEquals("09:05", ChatTime.short(iso(0, "09:05")))
        val old = ChatTime.time(iso(10, "18:40"))
        assertTrue(old, old.endsWith("18:40") && old.contains(LocalDate.now(zone).minusDays(10).dayOfMonth.toString()))
        // For an older message, short leaves out the clock that time keeps.
        assertTrue(!ChatTime.short(iso(10, "18:40")).contains("18:40"))
    }

    @Test
    fun separatorsSayTodayYesterdayWeekdayOrTheFullDate() {
        fun separator(daysAgo: Long, time: String) = MessengerStyle.separatorText(java.time.Instant.parse(iso(daysAgo, time)))
        assertEquals("07:30", separator(0, "07:30"))
        assertEquals("Včeraj 07:30", separator(1, "07:30"))
        // The weekday may be abbreviated with a trailing period.
        assertTrue(separator(3, "07:30").matches(Regex("\\p{Lu}\\p{Ll}+\\.? 07:30")))
        val old = LocalDate.now(zone).minusDays(20)
        assertEquals("${old.dayOfMonth}. ${old.monthValue}. ${old.year}, 07:30", separator(20, "07:30"))
    }

    @Test
    fun initialsDurationsAndFilePaths() {
        // The first letters of the first two words, uppercased, with the double space ignored; a
        // blank name gives "?".
        assertEquals("AM", MessengerStyle.initials("ana  marija novak"))
        assertEquals("?", MessengerStyle.initials("  "))
        // 125 seconds gives 2:05, and negative durations show as 0:00.
        assertEquals("2:05", VoiceRecorder.timeText(125))
        assertEquals("0:00", VoiceRecorder.timeText(-3))
        // The host and the /api/v1/ prefix are dropped, as is a bare leading slash.
        assertEquals("chat/files/7", chatApiPath("http://127.0.0.1:8080/api/v1/chat/files/7"))
        assertEquals("media/a.m4a", chatApiPath("/media/a.m4a"))
    }
}
