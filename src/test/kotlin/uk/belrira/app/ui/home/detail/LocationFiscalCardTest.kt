/*
 * Fills the fiscalization fields for a Slovenian and a Bosnian location and checks the stored
 * location fields after each save. Each save is awaited by polling for the last field entered, for
 * up to 15 seconds, and the other fields are read once after it.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.bool
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/** The "Fiskalizacija" card offers the fields of the country's provider; each field saves itself when left. */
@RunWith(AndroidJUnit4::class)
class LocationFiscalCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    private fun location(name: String) = TestBackend.store.locations.all().first { it.str("name") == name }

    /** Slovenia: the credential, which alone decides whether fiscalization runs, the test mode, the IOA number. */
    @Test
    fun editsTheSlovenianFields() {
        page.open("Ljubljana BTC")
        page.section("fiscal")
        page.enter("API ključ (sopkomati)", "kljuc-123")
        // The switch must start on, so this tap leaves test mode off.
        page.click(page.beside("Testni način").assertIsOn())
        page.enter("Številka IOP", "777")
        compose.waitUntil(15_000) { location("Ljubljana BTC").str("fiscalIoaNumber") == "777" }
        with(location("Ljubljana BTC")) {
            assertEquals("kljuc-123", str("fiscalApiKey"))
            assertEquals(true, bool("fiscalEnabled"))
            assertEquals(false, bool("fiscalTestMode"))
        }
        // Clearing the key turns fiscalization off, which the card shows before the store is
        // checked.
        page.enter("API ključ (sopkomati)", "")
        page.text("Izklopljena")
        assertEquals(false, location("Ljubljana BTC").bool("fiscalEnabled"))
    }

    /** Bosnia: the device id and the item id instead of the test mode. */
    @Test
    fun editsTheBosnianFields() {
        // The country is changed in the store before the page opens, so the card is built from the
        // start with the Bosnian provider's fields.
        TestBackend.store.locations.update(location("Koper").str("id")!!) { it.with("country" to "BA") }
        page.open("Koper")
        page.section("fiscal")
        page.text("eracunba")
        page.enter("ID naprave", "naprava-7")
        page.enter("ID artikla", "foto-1")
        compose.waitUntil(15_000) { location("Koper").str("fiscalItemId") == "foto-1" }
        assertEquals("naprava-7", location("Koper").str("fiscalDeviceId"))
    }
}
