/*
 * Tests the calendar's Teren view of team days, under the compose rule's own dispatcher and the
 * default screen size. One test adds a team day through the sheet's steps and removes it with the
 * row's bin, checking the store after each step. Another seeds a past day and checks that it is
 * shown locked and without a bin. A third seeds two team days at located places and checks the
 * directions intent for that day's route. Each location's name is made unique, so the rows found
 * on screen belong to the test.
 */
package uk.belrira.app.ui.placements

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/**
 * The calendar's "Teren" view: team days by date, the add sheet (PUT team-days) and the bin (DELETE). Nothing here
 * navigates after a request, and the bottom sheet is left with the compose rule's own dispatcher (under a
 * StandardTestDispatcher a dismissed sheet keeps the next tests' compose from getting idle).
 */
@RunWith(AndroidJUnit4::class)
class PlacementTeamDaysTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = TestBackend.store
    /**
     * Read once per instance; JUnit creates a new instance for each test, so each test uses its
     * own start day.
     */
    private val today = PlacementDay.today()

    @Test
    fun teamDaySheetAddsARowAndTheBinRemovesIt() {
        val name = uniqueName("Bled")
        val id = storeLocation(name)
        compose.openPlacementsCalendar("Teren")
        // Walks the sheet: choose a location, go on, choose team B, finish. The date and task are
        // left untouched, so the saved row is today's setup.
        compose.waitForText("+ Teden / dan ekipe").performClick()
        compose.waitForText("Izberi").performClick()
        compose.waitForText(name).performClick()
        compose.waitForText("Naprej").performClick()
        compose.waitForText("B").performClick()
        compose.waitForText("Gotovo").performClick()
        compose.waitForText("$name: postavitev ${PlacementDay.format(today)} — ekipa B.")
        // single fails if the sheet saved no row for this location, or more than one.
        val row = store.teamDays.all().single { it.str("locationId") == id }
        assertEquals(listOf(today, "setup", "B"), listOf(row.str("day"), row.str("task"), row.str("team")))

        // The snackbar covers the row's bin on a small screen until it has gone.
        compose.waitUntilGone("$name: postavitev", substring = true)
        // The bin is matched by its description inside the row that shows this location's name, so
        // another row's bin isn't hit.
        compose.onNode(hasContentDescription("Odstrani vrstico") and hasAnyAncestor(hasText(name))).performClick()
        compose.waitForText("Odstrani dan ekipe?")
        compose.waitForText("Odstrani").performClick()
        // The DELETE is checked in the store first, and then the row must leave the screen.
        compose.waitUntil(10_000) { store.teamDays.all().none { it.str("locationId") == id } }
        compose.waitUntilGone(name)
    }

    @Test
    fun pastTeamDaysAreLockedWithoutABin() {
        val name = uniqueName("Kobarid")
        val id = storeLocation(name)
        // Three days back makes the day past, so it stays hidden until past days are switched on.
        store.teamDays.add(jsonOf("locationId" to id, "day" to PlacementDay.addDays(today, -3), "task" to "teardown",
            "team" to "A", "createdAt" to "2026-01-01T08:00:00Z"))
        compose.openPlacementsCalendar("Teren")
        // The toggle shows past days, and its label then reads "skrij pretekle".
        compose.waitForText("tudi pretekle").performClick()
        compose.waitForText("skrij pretekle")
        compose.waitForText(name)
        compose.waitForText("Razstavitev · zaklenjeno")
        // The locked row carries the location's name together with the lock description.
        compose.onNode(hasContentDescription("Zaklenjeno v plošči") and hasText(name)).assertExists()
        // The past row must have no bin at all.
        compose.onNode(hasContentDescription("Odstrani vrstico") and hasAnyAncestor(hasText(name))).assertDoesNotExist()
    }

    @Test
    fun aDaysRouteOpensDirectionsThroughItsLocationsNearestFirstFromHome() {
        val prefix = uniqueName("Pot")
        // Five days ahead, so both rows show without switching on past days.
        val day = PlacementDay.addDays(today, 5)
        // The day's rows list the location far from the home base first (team A), the near one second (team B).
        val far = storeLocation("$prefix Ljubljana")
        val near = storeLocation("$prefix Bled")
        // Both locations get coordinates, so the route can order them by distance.
        store.locations.update(far) { it.with("latitude" to 46.0569, "longitude" to 14.5058) }
        store.locations.update(near) { it.with("latitude" to 46.3683, "longitude" to 14.1146) }
        // Far is added first with team A and near second with team B, so the expected route order
        // differs from the order of insertion.
        for ((id, team) in listOf(far to "A", near to "B")) {
            store.teamDays.add(jsonOf("locationId" to id, "day" to day, "task" to "setup", "team" to team,
                "createdAt" to "2026-01-01T08:00:00Z"))
        }
        compose.openPlacementsCalendar("Teren")
        // Searching the unique prefix leaves only these two rows for the day, so the day's stop
        // count reads "2 postanka".
        compose.waitForText("Išči po imenu", substring = true).performTextInput(prefix)
        compose.waitForText("2 postanka").performClick()
        val route = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, route.action)
        // The waypoints list near's lat,lng pair first and far's second, joined by |.
        assertEquals("46.3683,14.1146|46.0569,14.5058", route.data!!.getQueryParameter("waypoints"))
    }
}
