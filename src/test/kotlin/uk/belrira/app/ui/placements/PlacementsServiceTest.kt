/*
 * Calls PlacementsService directly, built from the application container's api and cache, against
 * TestBackend under the admin account and without any UI. Each test is a runBlocking body that
 * seeds the store, calls the service's suspend methods, and then checks the service's lists, its
 * notice text and error flag, and the store's records. The service's team days, placements and
 * plans are read after the matching reload or load call. Names come from uniqueName, so records
 * left by other tests don't change the results.
 */
package uk.belrira.app.core.api.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementInput
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.ui.placements.storeLocation
import uk.belrira.app.ui.placements.storePlacement
import uk.belrira.app.ui.placements.uniqueName
import uk.belrira.stubs.str

/** PlacementsService with the app's ApiClient against the stand-in: team labels, sections, saves and plans. */
@RunWith(AndroidJUnit4::class)
class PlacementsServiceTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    private val store get() = TestBackend.store
    private val today = PlacementDay.today()
    /**
     * lazy, so the container is read only when a test body first uses the service, after the rules
     * have set up the backend and the account.
     */
    private val service by lazy {
        ApplicationProvider.getApplicationContext<BelriraApplication>().container.let { PlacementsService(it.api, it.cache) }
    }

    /**
     * A location's team days for one day, as sorted team:task strings so the list's own order
     * doesn't matter; team A and team B setting up give [A:setup, B:setup].
     */
    private fun labels(locationId: String, day: String) =
        service.teamDays.filter { it.locationId == locationId && it.day == day }.map { it.team + ":" + it.task }.sorted()

    @Test
    fun teamLabelsAreOnePerTeamLocationAndDay() = runBlocking {
        val idrija = storeLocation(uniqueName("Idrija"))
        val cerkno = storeLocation(uniqueName("Cerkno"))
        val day = PlacementDay.addDays(today, 5)
        // Both teams may set up the same location on the same day.
        assertTrue(service.assignTeam(idrija, day, "setup", "A"))
        assertTrue(service.assignTeam(idrija, day, "setup", "B"))
        // The assignments show in the service's list only after reloadTeamDays.
        service.reloadTeamDays()
        assertEquals(listOf("A:setup", "B:setup"), labels(idrija, day))
        // A team labelled at one location is a conflict for any other location that day.
        assertEquals(idrija, service.teamConflict("A", day, cerkno)?.locationId)
        // The same location is no conflict with itself.
        assertNull(service.teamConflict("A", day, idrija))
        // Re-tapping the task the team already has removes its label.
        assertTrue(service.updateTaskTeam(idrija, service.teamDays.first { it.locationId == idrija && it.team == "A" }, "setup", "A", day))
        assertEquals(listOf("B:setup"), labels(idrija, day))
        assertEquals("Označba postavitev · ekipa a je umaknjena.", service.notice?.text)

        // From the plan list the task follows the location's section; other sections get "service".
        service.loadSideData()
        service.setLocationSection(cerkno, "teardown")
        assertTrue(service.addTeamDay("A", day, cerkno))
        service.setLocationSection(cerkno, "closed")
        assertTrue(service.addTeamDay("B", day, cerkno))
        // Section teardown gave the task teardown, and closed gave service.
        assertEquals(listOf("A:teardown", "B:service"), labels(cerkno, day))
    }

    @Test
    fun locationSectionsChangeOnlyWhenTheServerAccepts() = runBlocking {
        val name = uniqueName("Ajdovščina")
        val id = storeLocation(name)
        service.loadSideData()
        // A location with no stored section reads as setup.
        assertEquals("setup", service.sectionOf(id))
        assertTrue(service.setLocationSection(id, "teardown"))
        assertEquals("$name je v razdelku »Pospravljamo«.", service.notice?.text)
        assertEquals(listOf("teardown", "teardown"), listOf(service.sectionOf(id), store.locationSections[id]))
        // An unknown section is refused by the server; the service keeps teardown and shows an
        // error notice.
        assertFalse(service.setLocationSection(id, "someday"))
        assertEquals(listOf("Neznan razdelek: someday", "true"), listOf(service.notice?.text, service.notice?.isError.toString()))
        assertEquals("teardown", service.sectionOf(id))
        // null clears the stored section, and the location falls back to setup.
        assertTrue(service.setLocationSection(id, null))
        assertEquals("$name: nazaj na samodejno razvrstitev (postavljamo).", service.notice?.text)
        assertEquals(listOf("setup", null), listOf(service.sectionOf(id), store.locationSections[id]))
    }

    @Test
    fun savesReplaceTheEntryInPlaceAndARefusalLeavesTheListAsItWas() = runBlocking {
        // The placements are loaded first, so the created one is added to a loaded list.
        service.load()
        val name = uniqueName("Sejem Ptuj")
        val created = service.create(PlacementInput(name = name, country = "HR", contractKind = "none", contractStatus = "verbal",
            status = "planned", dates = PlacementDay.defaultDates(today)))!!
        // The created placement is added at the end of the list.
        assertEquals(created.id, service.placements.last().id)
        val index = service.placements.indexOfFirst { it.id == created.id }
        val confirmed = service.setStatus(created, "confirmed")!!
        // The index was taken before setStatus and now holds the confirmed entry, so the save
        // replaced the entry in place.
        assertEquals(listOf("confirmed", "$name: potrjeno."), listOf(service.placements[index].status, service.notice?.text))
        // A 400 from the server is shown as an error notice and changes nothing.
        assertNull(service.setStatus(confirmed, "archived"))
        assertEquals(listOf("Neznano stanje: archived", "true"), listOf(service.notice?.text, service.notice?.isError.toString()))
        assertEquals("confirmed", service.placement(created.id)!!.status)
        // isSaving is back to false after the refused save.
        assertFalse(service.isSaving)
        // A failed file list reads as an empty one; a failed link is an error notice.
        assertEquals(emptyList<Any>(), service.files("plc-none"))
        // A file whose id isn't in the store gives a null link and the "Datoteka ne obstaja."
        // notice.
        assertNull(service.fileUrl(uk.belrira.app.core.contract.PlacementFileDTO("plcfile-none", created.id, "x.pdf", "application/pdf", 1, createdAt = "")))
        assertEquals("Datoteka ne obstaja.", service.notice?.text)
    }

    @Test
    fun upcomingPlansAreTheLocationsUnfinishedOnesByEnd() = runBlocking {
        val location = storeLocation(uniqueName("Postojna"))
        val past = storePlacement(uniqueName("Lani"), PlacementDay.addDays(today, -60), PlacementDay.addDays(today, -1), mapOf("locationId" to location))
        // late ends on day 40 and soon on day 25, so ordering by end puts soon first although late
        // starts earlier.
        val late = storePlacement(uniqueName("Pozneje"), PlacementDay.addDays(today, 10), PlacementDay.addDays(today, 40), mapOf("locationId" to location))
        val soon = storePlacement(uniqueName("Kmalu"), PlacementDay.addDays(today, 20), PlacementDay.addDays(today, 25), mapOf("locationId" to location))
        // loadOptional fills the plans that upcomingPlans and plans read.
        service.loadOptional()
        // Plan ids are the placement id with the prefix plan-; the past plan, which ended
        // yesterday, isn't listed.
        assertEquals(listOf(soon, late).map { "plan-" + it.str("id") }, service.upcomingPlans(location).map { it.id })
        // The past plan is still in the full plans list.
        assertTrue(service.plans.any { it.id == "plan-" + past.str("id") })
    }
}
