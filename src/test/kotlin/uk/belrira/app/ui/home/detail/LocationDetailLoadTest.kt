/*
 * Opens a location's detail page as an admin and checks that every section loads its data, and
 * that two range pickers change what is counted. Each section is scrolled to by its key, and then
 * the test waits for text that only that section's loaded data can produce. The second test
 * switches the price window and the hourly chart range to seven days.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend

@RunWith(AndroidJUnit4::class)
class LocationDetailLoadTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    @Test
    fun loadsEverySectionOfTheLocation() {
        page.open("Opatija", revisit = true)
        page.text("BOOTH-OPATIJA")
        // Pairs each section key with a fragment of its seeded data. Substring matching lets a
        // fragment such as "teden)" match inside a longer label.
        for ((key, text) in listOf(
            "photos" to "Odpri arhiv", "shelly" to "Light outside", "schedule" to "Uporabi urnik delovanja",
            "cameras" to "192.0.2.21", "printers" to "DNP DS-RX1", "basic" to "Ana Kovač", "years" to "teden)",
            "kiosk" to "Standardni tok", "camera-settings" to "Canon EOS 2000D", "fiscal" to "sopkomati", "wifi" to "Belrira-1",
            "coin" to "Skupaj v ceveh", "contracts" to "pogodba-1.pdf", "price" to "2,5 → 3 €", "sessions" to "aktivnih dneh",
        )) {
            page.section(key)
            page.waitFor(hasText(text, substring = true))
        }
    }

    /** The price card compares windows of the chosen length; the hourly chart counts over the chosen days. */
    @Test
    fun changesThePriceWindowAndTheHourlyRange() {
        page.open("Opatija")
        page.section("price")
        page.text("· 14 dni", substring = true)
        // The below() call keeps the match inside the price card, since "7 dni" is also offered
        // under "Seje po urah".
        page.click(page.below("Cena in uspešnost", hasText("7 dni") and hasClickAction()))
        page.text("· 7 dni", substring = true)

        page.section("sessions")
        page.text("aktivnih dneh", substring = true)
        page.click(page.below("Seje po urah", hasText("7 dni") and hasClickAction()))
        // Either outcome passes, because the count depends on the seeded sessions: the empty
        // message, or an active-day count of at most 7. For example, "v 5 aktivnih dneh" passes
        // and "v 12 aktivnih dneh" fails.
        page.waitFor(SemanticsMatcher("a 7-day count") { node ->
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString().orEmpty()
            text == "V izbranem obdobju ni bilo sej." ||
                Regex("v (\\d+) aktivnih dneh").find(text)?.groupValues?.get(1)?.toInt()?.let { it <= 7 } == true
        })
    }
}
