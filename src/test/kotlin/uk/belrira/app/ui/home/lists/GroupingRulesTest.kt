/*
 * Tests ProgramGrouping.groups, ProgramLabels and SurveillanceGrouping.groups on hand-built DTOs.
 * The program helper uses the computer name as both box id and computer name, so the rows of one
 * computer group together. The camera helper sets id, MAC address and location fields and defaults
 * the location to offline.
 */
package uk.belrira.app.core.api.services

import org.junit.Assert.assertEquals
import org.junit.Test
import uk.belrira.app.core.contract.ProgramInstanceDTO
import uk.belrira.app.core.contract.SurveillanceCameraDTO
import uk.belrira.app.core.ui.ProgramLabels

/** Programs grouped per computer and cameras grouped per location, as the two list screens show them. */
class GroupingRulesTest {
    private fun program(pc: String, program: String, online: Boolean, location: String? = null, version: String? = "1.0", installed: Boolean = true) =
        ProgramInstanceDTO(program = program, boxId = pc, computerName = pc, currentVersion = version, online = online,
            installed = installed, locationName = location)

    private fun camera(id: String, mac: String, locationId: String?, name: String?, online: Boolean = false) =
        SurveillanceCameraDTO(id, "t", mac, locationId = locationId, locationName = name, locationOnline = online)

    @Test
    fun programsGroupPerComputerDropOfflineComputersAndSortByNameIgnoringCase() {
        val groups = ProgramGrouping.groups(listOf(
            program("booth-b", "kiosk", online = true, location = "Kiosk kraj"),
            program("BOOTH-A", "manager", online = false, location = "Bled"),
            program("BOOTH-A", "kiosk", online = true, location = "Drugje"),
            program("BOOTH-A", "manager", online = true, location = "Drugi manager"),
            program("BOOTH-C", "manager", online = false),
            program("BOOTH-C", "kiosk", online = false),
        ))
        // BOOTH-C has only offline rows and is dropped, while BOOTH-A stays because one of its
        // rows is online. The sort ignores case, so BOOTH-A comes before booth-b.
        assertEquals(listOf("BOOTH-A", "booth-b"), groups.map { it.computerName })
        // The first manager row wins and gives the location; without a manager it comes from the kiosk.
        assertEquals("Bled", groups[0].locationName)
        // manager.online is false although a later manager row of the same computer is online.
        assertEquals(false, groups[0].manager?.online)
        assertEquals("Kiosk kraj", groups[1].locationName)
        // booth-b has no manager row, so manager is null.
        assertEquals(null, groups[1].manager)
    }

    @Test
    fun versionLabelShowsTheVersionOnlineAndTellsAMissingKioskOffline() {
        // An online program shows its version even when it is not installed, and an online program
        // without a version shows neznano.
        assertEquals("2.0", ProgramLabels.versionLabel(program("pc", "kiosk", online = true, version = "2.0", installed = false)))
        assertEquals("neznano", ProgramLabels.versionLabel(program("pc", "manager", online = true, version = null)))
        // Offline and not installed, a kiosk reads ni nameščen, while a manager in the same state
        // still shows its version.
        assertEquals("ni nameščen", ProgramLabels.versionLabel(program("pc", "kiosk", online = false, installed = false)))
        assertEquals("1.0", ProgramLabels.versionLabel(program("pc", "manager", online = false, installed = false)))
        assertEquals("Manager App", ProgramLabels.programLabel("manager"))
        // printer-agent gets the same label as the kiosk.
        assertEquals("Kiosk App", ProgramLabels.programLabel("printer-agent"))
    }

    @Test
    fun camerasGroupPerLocationWithTrimmedNamesAndAnUnassignedGroup() {
        val groups = SurveillanceGrouping.groups(listOf(
            camera("1", "b2", "loc1", " kranj ", online = false),
            camera("2", "a1", "loc1", "ignored", online = true),
            camera("3", "c3", null, null),
            camera("4", "d4", "loc2", "Bled"),
        ))
        // Groups sort by trimmed name ignoring case, and the group with no location comes last.
        // loc1's name comes from the first camera in input order, " kranj ", not from camera a1,
        // which sorts first.
        assertEquals(listOf("Bled", "kranj", "Neznana lokacija"), groups.map { it.locationName })
        assertEquals(listOf("a1", "b2"), groups[1].cameras.map { it.macAddress })
        // The value is true although the camera that names the group reports its location offline.
        assertEquals(true, groups[1].locationOnline)
        // The camera with neither a location id nor a name lands in this group.
        assertEquals("__unassigned__", groups[2].id)
    }
}
