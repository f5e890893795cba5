/*
 * Unit tests of PlacementDay, PlacementSections and PlacementOperating on fixed ISO date strings.
 * They pin the validation messages and their order, the phase a day falls in among six dates, the
 * season rules and the default dates derived from them, the range and weekday formatting, day
 * arithmetic on malformed input, and how a section and year-round status are chosen.
 */
package uk.belrira.app.core.contract

import org.junit.Assert.assertEquals
import org.junit.Test

/** The date rules the placement form, the day screen and the calendar rest on (pure, no Android). */
class PlacementDayTest {
    /**
     * Six dates in order: setup window start and end, operating start and end, teardown window
     * start and end, as the validation messages and the phase test show.
     */
    private fun dates(vararg d: String) = PlacementDates(d[0], d[1], d[2], d[3], d[4], d[5])

    @Test
    fun validateChecksEachDateThenTheirOrderAllowingSharedBoundaryDays() {
        // Setup may end on the first operating day and teardown start on the last one.
        assertEquals(emptyList<String>(), PlacementDay.validate(dates("2026-05-01", "2026-05-03", "2026-05-03", "2026-09-30", "2026-09-30", "2026-10-02")))
        // A malformed day is reported by its name and the order checks are skipped.
        assertEquals(listOf("Datum »konec obratovanja« ni veljaven."),
            PlacementDay.validate(dates("2026-05-01", "2026-05-03", "2026-05-03", "2026-02-30", "2026-01-01", "2026-10-02")))
        // Strictly falling dates break all five order checks, and every message comes back in
        // order, so validate does not stop at the first failure.
        assertEquals(listOf(
            "Okno postavitve: začetek je za koncem.",
            "Postavitev se mora končati najpozneje na dan začetka obratovanja.",
            "Obratovanje: začetek je za koncem.",
            "Razstavitev se lahko začne najprej na dan konca obratovanja.",
            "Okno razstavitve: začetek je za koncem.",
        ), PlacementDay.validate(dates("2026-05-05", "2026-05-04", "2026-05-03", "2026-05-02", "2026-05-01", "2026-04-30")))
    }

    @Test
    fun phaseFollowsTheDatesAndTheLastOperatingDayStillOperates() {
        val d = dates("2026-05-01", "2026-05-03", "2026-05-04", "2026-09-30", "2026-10-01", "2026-10-03")
        // Traced: 04-30 is before the setup start, 05-03 is the last setup day, 09-30 is the
        // operating end and still operating, and 10-04 is past the teardown end of 10-03.
        assertEquals(listOf("before", "setup", "operating", "operating", "teardown", "after"),
            listOf("2026-04-30", "2026-05-03", "2026-05-04", "2026-09-30", "2026-10-01", "2026-10-04").map { PlacementDay.phase(d, it) })
    }

    @Test
    fun seasonsLookAheadAndDefaultDatesFollowTheSeason() {
        // A winter season carries the year it starts in, so February 2026 is winter 2025, and
        // winter 2026 is labelled "Zima 2026/27".
        assertEquals(PlacementDay.Season("winter", 2025), PlacementDay.season("2026-02-10"))
        // Within 30 days of the next season's start, that season is meant.
        assertEquals(PlacementDay.Season("summer", 2026), PlacementDay.season("2026-03-15"))
        // A second argument of 0 turns off the look-ahead, so 03-15 stays in winter 2025.
        assertEquals(PlacementDay.Season("winter", 2025), PlacementDay.season("2026-03-15", 0))
        assertEquals(PlacementDay.Season("winter", 2026), PlacementDay.season("2026-10-10"))
        assertEquals("Zima 2026/27", PlacementDay.season("2026-12-16").label)
        assertEquals(PlacementDay.Season("summer", 2027), PlacementDay.Season("winter", 2026).next)
        // Operating spans the season, with a 7-day setup before it and a 7-day teardown after it:
        // for 10-10, operating runs 12-01 to 03-01 and setup starts 11-24. 04-20 is within 30 days
        // of summer, so it gets operating 05-01 to 09-30.
        assertEquals(dates("2026-11-24", "2026-12-01", "2026-12-01", "2027-03-01", "2027-03-01", "2027-03-08"), PlacementDay.defaultDates("2026-10-10"))
        assertEquals(dates("2026-04-24", "2026-05-01", "2026-05-01", "2026-09-30", "2026-09-30", "2026-10-07"), PlacementDay.defaultDates("2026-04-20"))
    }

    @Test
    fun formatsAndDayArithmeticTolerateMalformedDays() {
        // The year is shown once when both days share it, and a one-day range collapses to a
        // single date.
        assertEquals("1. 5. – 30. 9. 2026", PlacementDay.formatRange("2026-05-01", "2026-09-30"))
        assertEquals("1. 12. 2026 – 1. 3. 2027", PlacementDay.formatRange("2026-12-01", "2027-03-01"))
        assertEquals("1. 5. 2026", PlacementDay.formatRange("2026-05-01", "2026-05-01"))
        assertEquals(listOf("ned", "sob"), listOf(PlacementDay.weekdayName("2026-12-20"), PlacementDay.weekdayName("2026-12-19")))
        // between counts signed days, 2 from 03-30 to 04-01 and -2 reversed, with 0 for an
        // unparseable day; addDays rolls over the year end and returns a malformed day unchanged.
        assertEquals(listOf(2, -2, 0), listOf(PlacementDay.between("2026-03-30", "2026-04-01"), PlacementDay.between("2026-04-01", "2026-03-30"), PlacementDay.between("x", "2026-04-01")))
        assertEquals(listOf("2027-01-01", "2026-13-01"), listOf(PlacementDay.addDays("2026-12-31", 1), PlacementDay.addDays("2026-13-01", 1)))
    }

    @Test
    fun sectionsAndYearRoundFollowTheManualChoiceThenTheOperatingHistory() {
        // A recognised manual choice wins over both flags; "someday" with yearRound false gives
        // "setup". With null the flags decide: "backdrop" when a change is needed, "unchanged"
        // when not.
        assertEquals("teardown", PlacementSections.resolve("teardown", yearRound = true, backdropChangeNeeded = true))
        assertEquals("setup", PlacementSections.resolve("someday", yearRound = false, backdropChangeNeeded = true))
        assertEquals("backdrop", PlacementSections.resolve(null, yearRound = true, backdropChangeNeeded = true))
        assertEquals("unchanged", PlacementSections.resolve(null, yearRound = true, backdropChangeNeeded = false))
        // Year-round: one period of at least 300 calendar days, both ends counted.
        assertEquals(true, PlacementOperating.isYearRound(listOf(OperatingPeriod("2026-01-01", "2026-10-27"))))
        assertEquals(false, PlacementOperating.isYearRound(listOf(OperatingPeriod("2026-01-01", "2026-10-26"), OperatingPeriod("2025-05-01", "2025-09-30"))))
    }
}
