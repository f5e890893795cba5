/*
 * Tests PrinterLocationRow.build, LocationPrinterStatus.build and issueLocationSections on
 * hand-built DTOs. The printer helper gives every printer a media capacity of 700 and uses its
 * upper-cased family as the second field. The report helper wraps printers in an online report
 * whose reported and updated times are equal. The issue helper sets severity to critical or
 * warning and uses the key with an exclamation mark as the message.
 */
package uk.belrira.app.ui.home

import org.junit.Assert.assertEquals
import org.junit.Test
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PhotoPrinterDeviceDTO
import uk.belrira.app.core.contract.PhotoPrinterReportDTO

/** How the printers tab and the issue lists build their rows. */
class ListBuildRulesTest {
    private fun printer(family: String, remain: Int?, reachable: Boolean = true) =
        PhotoPrinterDeviceDTO(family, family.uppercase(), reachable = reachable, mediaRemain = remain, mediaCapacity = 700)

    private fun report(id: String, locationId: String?, at: String, vararg printers: PhotoPrinterDeviceDTO) =
        PhotoPrinterReportDTO(id, "t", "pc-$id", locationId = locationId, online = true, printers = printers.toList(), reportedAt = at, updatedAt = at)

    private fun issue(key: String, locationId: String?, name: String?, critical: Boolean, title: String = key, serial: String? = null) =
        IssueRowDTO(key, "box", if (critical) "critical" else "warning", "k", title, "$key!", locationId, name, boxSerial = serial)

    @Test
    fun printerRowsKeepTheNewestReportPerLocationAndPutTheLowestOnMediaFirst() {
        val rows = PrinterLocationRow.build(
            reports = listOf(
                report("old", "a", "2024-05-01T08:00:00Z", printer("dnp", 5)),
                report("new", "a", "2024-05-01T09:00:00Z", printer("other", 100), printer("mitsubishi", 300), printer("dnp", 600), printer("dnp", 200)),
                report("b", "b", "2024-05-01T09:00:00Z", printer("dnp", 50, reachable = false), printer("mitsubishi", 90)),
                report("x", "gone", "not a time"),
                report("y", null, "2024-05-01T09:00:00Z"),
            ),
            locations = listOf(LocationDTO(id = "a", tenantId = "t", name = "Ankaran", isActive = true), LocationDTO(id = "b", tenantId = "t", name = "Bled", isActive = true)),
        )
        // Location a has two reports and only the 09:00 one counts. Report y has no location id
        // and is labelled Brez lokacije, as in the issue sections. Report x names a location the
        // list does not have and is labelled Neznana lokacija.
        assertEquals(listOf("Bled", "Ankaran", "Brez lokacije", "Neznana lokacija"), rows.map { it.locationLabel })
        // Known families in their fixed order (each printer of a family kept), then the others.
        assertEquals(listOf("dnp" to 600, "dnp" to 200, "mitsubishi" to 300, "other" to 100), rows[1].printers.map { it.family to it.mediaRemain })
        // The unreachable dnp printer at 50 is left out, so Bled's lowest value is the
        // mitsubishi's 90. That value also puts Bled ahead of Ankaran, whose printers hold at
        // least 100.
        assertEquals(90, rows[0].minRemain)
        // A location's own printer list (its detail screen) keeps them the same way.
        val detail = LocationPrinterStatus.build(listOf(report("new", "a", "2024-05-01T09:00:00Z", printer("dnp", 600), printer("mitsubishi", 300), printer("dnp", 200))), emptyList())
        // Both dnp printers keep their input order, 600 before 200, ahead of the mitsubishi; with
        // an empty location list, the single row still comes out.
        assertEquals(listOf(600, 200, 300), detail.single().printers.map { it.mediaRemain })
    }

    @Test
    fun issueSectionsPutLocationsWithErrorsFirstAndUnlocatedOnesLast() {
        val sections = issueLocationSections(listOf(
            issue("w1", "l1", "Bled", critical = false, serial = "S1"),
            issue("free", null, null, critical = false),
            issue("c2", "l2", "Celje", critical = true, serial = "S2"),
            issue("c1", "l1", "Bled", critical = true, serial = "S3"),
            issue("w3", "l3", "Koper", critical = false, serial = "Koper"),
        ))
        // Bled and Celje each have a critical issue and come first, Koper has only a warning, and
        // the issue with no location comes last.
        assertEquals(listOf("Bled", "Celje", "Koper", "Brez lokacije"), sections.map { it.name })
        assertEquals(1 to 1, sections[0].criticalCount to sections[0].warningCount)
        // Within Bled, the critical c1 comes before the warning w1 although it was listed after
        // it, and the serials follow the same order.
        assertEquals(listOf("c1", "w1"), sections[0].group.titles.map { it.first })
        assertEquals(listOf("S3", "S1"), sections[0].group.serials)
        // A serial equal to the location's name is no serial.
        assertEquals(emptyList<String>(), sections[2].group.serials)
    }
}
