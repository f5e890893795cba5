/*
 * Seeds four price changes for Koper and checks that the price card lists only the newest until
 * the full history is opened. Dates and prices come from the loop step, so the newest change also
 * has the highest prices.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** "Cena in uspešnost": the newest three price changes, the rest behind a toggle. */
@RunWith(AndroidJUnit4::class)
class LocationPriceCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    @Test
    fun showsTheNewestChangesFirst() {
        val store = TestBackend.store
        val koper = store.locations.all().first { it.str("name") == "Koper" }.str("id")
        for (step in 1..4) {
            // Step n is dated 50 − 10n days before now and raises the price from n to n+1. Step 1
            // (1 → 2) is 40 days old, and step 4 (4 → 5) is 10 days old.
            store.priceChanges.add(jsonOf(
                "locationId" to koper, "changedAt" to store.now().minus(Duration.ofDays(50L - 10 * step)).toString(),
                "previousPrice" to "$step", "newPrice" to "${step + 1}", "currency" to "EUR", "source" to "admin", "changedByName" to "Maja Novak",
            ))
        }
        page.open("Koper")
        page.section("price")
        page.text("4 → 5 €")
        page.text("2 → 3 €")
        // The oldest change stays hidden until the toggle, whose label counts all 4.
        assertTrue(page.all(hasText("1 → 2 €")).isEmpty())
        page.tap("Pokaži vse spremembe (4)")
        page.text("1 → 2 €")
        page.text("Pokaži manj")
    }
}
