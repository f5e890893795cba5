/*
 * Tests the Lokacije tab in the running app. LocationsPagerTest takes today's leader from the
 * backend's sales summary and checks that the pager opens on it. It then searches kop, opens Koper
 * and checks that Koper is stored as the last opened id in the belrira_ui preferences.
 * LocationsReopenTest writes that preference before the activity starts and checks that the tab
 * opens on Koper. Both tests depend on the same key and on the location: prefix of row ids.
 */
package uk.belrira.app.ui.home

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.LocationSalesSummaryDTO
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class LocationsPagerTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnTodaysBestSellerAndSearchJumpsToAnotherLocation() {
        // The leader is computed before the tab opens, using the order that the header names:
        // today first, then this month.
        val leader = todaysLeader()
        compose.waitForText("Lokacije").performClick()
        compose.waitForText("1 od 3 · po zaslužku danes")
        compose.waitForText(leader)

        // onNode requires exactly one node with a set-text action, and the query kop goes into it.
        compose.onNode(hasSetTextAction()).performTextInput("kop")
        compose.waitForText("Koper").performClick()
        // Koper is inactive: picked from search it is held in front of the three ranked pages.
        compose.waitForText("1 od 4 · po zaslužku danes")
        val prefs = compose.activity.getSharedPreferences("belrira_ui", Context.MODE_PRIVATE)
        // The stored value is polled for up to 5 seconds rather than read once.
        compose.waitUntil(5_000) { prefs.getString("locations.lastOpenedId", null) == "location:" + locationId("Koper") }
    }

    /** The location with the most sales today (then this month), by the backend's own summary. */
    private fun todaysLeader(): String = runBlocking {
        val api = ApplicationProvider.getApplicationContext<BelriraApplication>().container.api
        val rows = api.get<LocationSalesSummaryDTO>("payment-transactions/location-sales-summary").rows
        // Sorts by today's EUR cents, then this month's, both descending, so rows with null
        // amounts come last; first throws if the summary has no rows.
        rows.sortedWith(compareByDescending<uk.belrira.app.core.contract.LocationSalesRowDTO> { it.todayEurCents }.thenByDescending { it.monthEurCents })
            .first().locationName
    }

    private fun locationId(name: String) = TestBackend.store.locations.all().first { it.str("name") == name }.str("id")
}

/** The last opened location is remembered: saved before the app starts, it is the page the tab opens on. */
@RunWith(AndroidJUnit4::class)
class LocationsReopenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * At order 2 this rule runs after the backend and admin rules and before the activity launch,
     * so the store already holds Koper and the preference is set before the app starts.
     */
    @get:Rule(order = 2) val lastOpened = object : ExternalResource() {
        override fun before() {
            val id = TestBackend.store.locations.all().first { it.str("name") == "Koper" }.str("id")
            ApplicationProvider.getApplicationContext<BelriraApplication>().getSharedPreferences("belrira_ui", Context.MODE_PRIVATE)
                .edit().putString("locations.lastOpenedId", "location:$id").commit()
        }
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnTheLastOpenedLocation() {
        compose.waitForText("Lokacije").performClick()
        // Four pages: the three ranked locations plus Koper held in front.
        compose.waitForText("1 od 4 · po zaslužku danes")
        compose.waitForText("Koper")
    }
}
