/*
 * Changes the kiosk card of Ljubljana BTC: the screen ratio, the ordered list of kiosk languages,
 * and the flow and revision assigned to the location. Each edit is checked in the test backend's
 * store. Languages live on the location, and the flow assignment lives in the separate
 * locationFlows map keyed by location id. Language checks compare the whole list, so both
 * membership and order are proven after every step.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.arr
import uk.belrira.stubs.int
import uk.belrira.stubs.str

/** The "Kiosk" card: screen ratio and languages are location PATCHes, the flow a PUT of its assignment. */
@RunWith(AndroidJUnit4::class)
class LocationKioskCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)
    /**
     * A getter, so every use reads TestBackend.store at call time rather than once when the test
     * object is built.
     */
    private val store get() = TestBackend.store

    private fun location() = store.locations.all().first { it.str("name") == "Ljubljana BTC" }
    /**
     * Turns the JSON array into plain language codes so it compares with a list of strings.
     */
    private fun languages() = location().arr("languages").map { it.jsonPrimitive.content }

    @Test
    fun setsTheScreenAndTheLanguages() {
        page.open("Ljubljana BTC")
        page.section("kiosk")
        page.pick("Zaslon", "Ležeče 1920×1080")
        compose.waitUntil(15_000) { location().str("screenRatioId") == "1920x1080" }

        // Seeded: sl, en, hr. The first can't move up, the last can't move down.
        page.text("Hrvaščina")
        page.description("Premakni Slovenščina gor").assertIsNotEnabled()
        page.description("Premakni Hrvaščina dol").assertIsNotEnabled()
        page.tap("Dodaj")
        page.tap("Nemščina")
        compose.waitUntil(15_000) { languages() == listOf("sl", "en", "hr", "de") }
        // Moving the newly added last language up swaps it with the one before it: sl, en, hr, de
        // becomes sl, en, de, hr.
        page.tap(hasContentDescription("Premakni Nemščina gor"))
        compose.waitUntil(15_000) { languages() == listOf("sl", "en", "de", "hr") }
        // The beside() call keeps the match to the English row, since every row has its own remove
        // button.
        page.click(page.beside("Angleščina", hasContentDescription("Odstrani")))
        compose.waitUntil(15_000) { languages() == listOf("sl", "de", "hr") }
    }

    /** Picking a flow assigns its published (newest) revision; the revision picker lists the flow's revisions. */
    @Test
    fun assignsAKioskFlowAndARevision() {
        page.open("Ljubljana BTC")
        page.section("kiosk")
        page.text("Standardni tok")
        page.notice("Flow je dodeljen lokaciji. Kiosk se posodobi takoj.") { page.pick("Kiosk flow", "Hitri tok") }
        val quick = store.kioskFlows.all().first { it.str("name") == "Hitri tok" }.str("id")
        // A flow pick stores the flow's id as templateId in the location's assignment.
        assertEquals(quick, store.locationFlows.getValue(location().str("id")!!).str("templateId"))

        page.notice("Flow je dodeljen lokaciji. Kiosk se posodobi takoj.") { page.pick("Kiosk flow", "Standardni tok") }
        // After switching back, the revision picker shows r2, and r1 is then chosen from it.
        page.text("r2")
        page.notice("Flow je dodeljen lokaciji. Kiosk se posodobi takoj.") { page.pick("Revizija", "r1") }
        val standard = store.kioskFlows.all().first { it.str("name") == "Standardni tok" }.str("id")
        val r1 = store.kioskFlowRevisions.all().first { it.str("templateId") == standard && it.int("revision") == 1 }.str("id")
        compose.waitUntil(15_000) { store.locationFlows.getValue(location().str("id")!!).str("revisionId") == r1 }
        // The store already holds r1, yet the card still says it waits for the kiosk to take the
        // revision up.
        page.text("Čaka, da kiosk prevzame revizijo.")
    }
}
