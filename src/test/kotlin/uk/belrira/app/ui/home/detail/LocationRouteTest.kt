package uk.belrira.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/**
 * The route location/{locationId} (homeRoutes), which the locations list opens: the narrow form of the page, with the
 * name in its top bar and a back action. The location isn't in the cache yet, so the page asks for it.
 */
@RunWith(AndroidJUnit4::class)
class LocationRouteTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun opensTheLocationAndGoesBack() {
        val id = TestBackend.store.locations.all().first { it.str("name") == "Opatija" }.str("id")
        compose.setContent {
            CompositionLocalProvider(LocalAppContainer provides ApplicationProvider.getApplicationContext<BelriraApplication>().container) {
                val nav = rememberNavController()
                NavHost(nav, "list") {
                    composable("list") { Text("Seznam lokacij", Modifier.clickable { nav.navigate("location/$id") }) }
                    homeRoutes(nav)
                }
            }
        }
        compose.onNodeWithText("Seznam lokacij").performClick()
        compose.waitForText("Prodaja")
        // The top bar and the location card.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Opatija").fetchSemanticsNodes().size >= 2 }
        compose.waitForDescription("Nazaj").performClick()
        compose.waitForText("Seznam lokacij")
    }
}
