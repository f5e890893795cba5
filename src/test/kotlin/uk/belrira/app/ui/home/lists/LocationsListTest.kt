/*
 * Composes LocationsListScreen inside a small NavHost whose location route only prints the opened
 * id, so tapping a row can be checked as navigation. The list must show three active locations and
 * one inactive one, together with the text Brez povezanega boxa. Tapping Koper must navigate with
 * loc-4.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText

/** Module "lokacije" has a route but no button that leads to it, so its screen is composed directly. */
@RunWith(AndroidJUnit4::class)
class LocationsListTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun groupsActiveAndInactiveAndOpensTheTappedLocation() {
        compose.setContent {
            // The application's own container is provided through LocalAppContainer for the
            // composed screen.
            CompositionLocalProvider(LocalAppContainer provides ApplicationProvider.getApplicationContext<BelriraApplication>().container) {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "list") {
                    composable("list") { LocationsListScreen(nav, onBack = {}) }
                    // This route only shows Odprta followed by the locationId argument, which the
                    // last wait reads.
                    composable("location/{locationId}") { Text("Odprta " + it.arguments?.getString("locationId")) }
                }
            }
        }
        compose.waitForText("Aktivne (3)")
        // The inactive group sits below the active one, so the list is scrolled to its header
        // before the waits.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Neaktivne (1)"))
        compose.waitForText("Brez povezanega boxa")
        compose.waitForText("Koper").performClick()
        compose.waitForText("Odprta loc-4")
    }
}
