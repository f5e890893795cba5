/*
 * Tests the placement calendar's views on the WIDE_PHONE screen under a StandardTestDispatcher,
 * with @After waiting for snackbars to go. Timeline taps land at set heights within a row, to hit
 * either the day strip or a placement's bar. The list and location views are narrowed by search, a
 * filter chip or the section menu, and month day cards lead to a location's day. Some tests rely
 * on placements already present in TestBackend.store (Ljubljana BTC, Opatija, Sejem Celje); others
 * seed their own through the shared helpers, and one removes its placement at the end.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/** The calendar's views (Časovnica, Seznam, Lokacije, Mesec), search and filters, and where their taps lead. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = WIDE_PHONE)
class PlacementsCalendarTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    // Taps that navigate after a request resume on the main thread, as with the app's own dispatcher.
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private val store get() = TestBackend.store

    @After fun snackbarsGone() = compose.waitForSnackbarsToGo()
    /**
     * Read once per test instance, so each test uses its own today.
     */
    private val today = PlacementDay.today()

    /**
     * onNode requires exactly one node with a scroll-to-key action on screen, otherwise the scroll
     * fails.
     */
    private fun scrollListTo(key: String) = compose.onNode(hasScrollToKeyAction()).performScrollToKey(key)

    private fun search(text: String) = compose.waitForText("Išči po imenu", substring = true).performTextInput(text)

    @Test
    fun timelineBarOpensThePlacementAndTheTopStripOpensTheDay() {
        compose.openPlacementsCalendar("Časovnica")
        // The query is lower case yet must find Ljubljana BTC.
        search("ljubljana")
        // Today is centred in the row: the lower band there is the running placement's bar.
        compose.waitForDescription("Ljubljana BTC: obratovanje", substring = true)
            .performTouchInput { click(Offset(width / 2f, 27.dp.toPx())) }
        compose.waitForText("Lokacija v plošči")
        compose.waitForDescription("Nazaj").performClick()
        compose.waitForDescription("Ljubljana BTC: obratovanje", substring = true)
            .performTouchInput { click(Offset(width / 2f, 10.dp.toPx())) }
        compose.waitForText("Dotik označi ekipo", substring = true)
        compose.waitForText("${PlacementDay.weekdayName(today)} ${PlacementDay.format(today)}")
    }

    @Test
    fun listShowsTheNextFortnightAndSearchThenOpensAPlacement() {
        compose.openPlacementsCalendar("Seznam")
        // The header and a row seven days away show the fourteen-day window.
        compose.waitForText("Naslednjih 14 dni")
        compose.waitForText("čez 7 dni")
        search("opatija")
        // A row that doesn't match must leave first, so the tap below hits the filtered list.
        compose.waitUntilGone("Sejem Celje")
        compose.waitForText("Opatija – poletje", substring = true).performClick()
        compose.waitForText("Lokacija v plošči")
        // The seasonal placement's dates show as "1. 5. – 30. 9.".
        compose.waitForText("1. 5. – 30. 9.", substring = true)
    }

    @Test
    fun seasonalityChipKeepsOnlyYearRoundLocations() {
        compose.openPlacementsCalendar("Seznam")
        compose.waitForText("Opatija – poletje", substring = true)
        compose.waitForText("Vse lokacije").performClick()
        // "Samo celoletne" hides the seasonal Opatija, keeps Ljubljana BTC, and brings up
        // "Počisti" to clear the filter.
        compose.waitForText("Samo celoletne").performClick()
        compose.waitUntilGone("Opatija – poletje", substring = true)
        compose.waitForText("Ljubljana BTC")
        compose.waitForText("Počisti")
    }

    @Test
    fun sectionMenuSetsTheLocationSection() {
        val name = uniqueName("Kamnik")
        val id = storeLocation(name)
        compose.openPlacementsCalendar("Lokacije")
        // No sales, so not year-round: "Postavljamo", where a location without plan or team is flagged.
        scrollListTo("loc-setup-$id")
        compose.onNode(hasAnyAncestor(hasText(name, substring = true)) and hasText("Ni plana ne ekipe"))
        // The row's menu button: clickable, a sibling of the name, and not the name itself.
        compose.onNode(hasClickAction() and hasAnySibling(hasText(name, substring = true)) and !hasText(name, substring = true))
            .performClick()
        // The menu item is matched outside the scrollable list, so a node with the same text
        // inside the list isn't hit.
        compose.waitForNode(hasText("Ne dela več") and !hasAnyAncestor(hasScrollToKeyAction())).performClick()
        compose.waitForText("$name je v razdelku »Ne dela več«.")
        // The chosen section must be stored as closed for this location.
        assertEquals("closed", store.locationSections[id])
    }

    @Test
    fun monthDayCardOpensTheLocationDay() {
        val name = uniqueName("Piran")
        val location = storeLocation(name)
        // Confirmed and starting today, so today's card lists the start of its operation.
        storePlacement(uniqueName("Piran poleti"), from = today, extra = mapOf("locationId" to location, "status" to "confirmed"))
        compose.openPlacementsCalendar("Mesec")
        // Today is selected; its card lists the plan that starts today.
        scrollListTo("day-card-$today")
        compose.waitForText("Začetek obratovanja", substring = true)
        // Tapping the location's name on the card opens that location's day screen.
        compose.waitForText(name).performClick()
        compose.waitForText("Dotik označi ekipo", substring = true)
        // The day screen's list is scrolled by key to its placements section.
        scrollListTo("placements")
        compose.waitForText("POSTAVITVE TA DAN")
    }

    @Test
    fun monthDayCardOpensAnEndingPlanOnItsLastDay() {
        val name = uniqueName("Izola")
        val location = storeLocation(name)
        // Operating ends today, so today's card lists the end of its operation.
        val placement = storePlacement(uniqueName("Izola poleti"), from = PlacementDay.addDays(today, -3), to = today,
            extra = mapOf("locationId" to location, "status" to "confirmed"))
        compose.openPlacementsCalendar("Mesec")
        scrollListTo("day-card-$today")
        compose.waitForText("Konec obratovanja", substring = true)
        compose.waitForText(name).performClick()
        compose.waitForText("Dotik označi ekipo", substring = true)
        compose.waitForText("${PlacementDay.weekdayName(today)} ${PlacementDay.format(today)}")
        // The list views of the other cases show the next fortnight without it.
        store.placements.remove(placement.str("id")!!)
    }
}
