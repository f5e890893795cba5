/*
 * Opens a location's day screen from the placements timeline as admin, on a wide-phone
 * configuration, with the compose rule on a StandardTestDispatcher, and tests its parts: the
 * operating info with the last sale, the task × team grid that writes team-day labels into the
 * store, and the two actions at the end that create placements. The tests that change data pass a
 * name from uniqueName to storeLocation and filter store records by the id it returns, so single
 * and exact list comparisons see only that location. After each test, snackbarsGone waits for
 * snackbars to go.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import uk.belrira.app.testing.waitForDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/** placement/day/{location}/{day}: operating info, the task × team grid and the two actions. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = WIDE_PHONE)
class PlacementDayScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private val store get() = TestBackend.store

    @After fun snackbarsGone() = compose.waitForSnackbarsToGo()
    /**
     * Read once per test instance; the labels and the created placements are compared against this
     * day.
     */
    private val today = PlacementDay.today()

    /** Časovnica -> search -> a tap on the top strip of the location's row, where today is centred, opens its day. */
    private fun openDay(name: String) {
        compose.openPlacementsCalendar("Časovnica")
        compose.waitForText("Išči po imenu", substring = true).performTextInput(name)
        // The offset is in the node's own coordinates: half its width across and 10 dp down from
        // its top edge.
        compose.waitForDescription(name, substring = true).performTouchInput { click(Offset(width / 2f, 10.dp.toPx())) }
        // This hint text shows that the day screen has opened before the test goes on.
        compose.waitForText("Dotik označi ekipo", substring = true)
    }

    /**
     * Scrolls the list by item key, which reaches the action buttons even when that item is not
     * yet composed.
     */
    private fun scrollToActions() = compose.onNode(hasScrollToKeyAction()).performScrollToKey("actions")

    /** The grid's buttons of a team, one per task row in the catalog's order. */
    private fun tapTeam(task: String, team: String) =
        compose.onAllNodes(hasText(team) and hasClickAction())[PlacementCatalog.teamTasks.indexOf(task)].performClick()

    /**
     * One "team:task" string per record of that location for today, e.g. "B:backdrop".
     */
    private fun labels(locationId: String) =
        store.teamDays.all().filter { it.str("locationId") == locationId && it.str("day") == today }
            .map { it.str("team") + ":" + it.str("task") }

    @Test
    fun operatingInfoShowsTheLastDayWithSales() {
        val id = storeLocationId("Ljubljana BTC")
        // The latest day among the location's approved sales; maxOf throws if there are none.
        val lastSale = store.transactions.filter { it.locationId == id && it.status == "approved" }.maxOf { store.day(it.createdAt) }
        openDay("Ljubljana BTC")
        compose.waitForText("Trenutno obratuje")
        compose.waitForText("Zadnja prodaja: ${PlacementDay.format(lastSale.toString())}")
    }

    @Test
    fun taskTeamGridSetsChangesAndClearsTheTeamsLabel() {
        val name = uniqueName("Radovljica")
        val id = storeLocation(name)
        openDay(name)
        tapTeam("backdrop", "B")
        // Waits up to 10 s, since the tap reaches the store asynchronously.
        compose.waitUntil(10_000) { labels(id) == listOf("B:backdrop") }
        // The previous snackbar must be gone so the next waitForText can only match the new
        // message.
        compose.waitUntilGone("$name: menjava ozadja", substring = true)
        // The same team on another task: still one label for the team that day, now with the new task.
        tapTeam("service", "B")
        compose.waitForText("$name: urejanje ${PlacementDay.format(today)} — ekipa B.")
        assertEquals(listOf("B:service"), labels(id))
        compose.waitUntilGone("$name: urejanje", substring = true)
        tapTeam("service", "B")
        // A second tap on the same cell withdraws the label, leaving no record for the location
        // that day.
        compose.waitForText("Označba urejanje · ekipa b je umaknjena.")
        assertEquals(emptyList<String>(), labels(id))
    }

    @Test
    fun endingOperationCreatesAOneDayPlacement() {
        val name = uniqueName("Tolmin")
        val id = storeLocation(name)
        openDay(name)
        scrollToActions()
        compose.waitForText("Zaključi obratovanje na ta dan").performClick()
        compose.waitForText("Zaključim obratovanje $name na ${PlacementDay.format(today)}?")
        compose.waitForText("Potrdi").performClick()
        compose.waitForText("Postavitev je dodana v koledar.")
        // single fails on zero or several placements, which is why the test uses a location of its
        // own.
        val created = store.placements.all().single { it.str("locationId") == id }
        // A one-day placement: status "installed", operating from and to today.
        assertEquals(listOf(name, "installed", today, today), listOf(created.str("name"), created.str("status"), created.str("operatingFrom"), created.str("operatingTo")))
    }

    @Test
    fun newPlacementFromTheDayIsPrefilledWithTheLocation() {
        val name = uniqueName("Bohinj")
        val id = storeLocation(name)
        openDay(name)
        scrollToActions()
        compose.waitForText("Nova postavitev od tega dne").performClick()
        compose.waitForText("Nova postavitev")
        compose.waitForText(name)
        compose.waitForText("Shrani").performClick()
        compose.waitForText("Lokacija v plošči")
        val created = store.placements.all().single { it.str("locationId") == id }
        // The form takes the location and uses today as operatingFrom.
        assertEquals(listOf(name, today), listOf(created.str("name"), created.str("operatingFrom")))
    }
}
