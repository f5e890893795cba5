/*
 * Edits the camera and printer settings of Ljubljana BTC on screen and reads the saved location
 * back from the test backend's store. Saves finish asynchronously, so each check polls the store
 * for up to 15 seconds before comparing values. The camera test checks that a new ISO value is
 * stored next to the open aperture command. The print test sets routing, copies and quality, then
 * shows that an out-of-range copy count is refused.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.bool
import uk.belrira.stubs.int
import uk.belrira.stubs.obj
import uk.belrira.stubs.str

/** The camera ("Fotoaparat") and printer ("Tiskalniki") cards: their settings are fields of the location. */
@RunWith(AndroidJUnit4::class)
class LocationDeviceSettingsTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    private fun location() = TestBackend.store.locations.all().first { it.str("name") == "Ljubljana BTC" }

    /** A new value joins the other open commands; the row says it is on its way until the camera reports it. */
    @Test
    fun sendsACameraSetting() {
        page.open("Ljubljana BTC")
        page.section("camera-settings")
        page.text("Odprti ukazi za lastnosti, ki jih ta kamera ne ponuja: aperture.")
        page.pick("ISO", "800")
        // The whole object is compared, so the aperture value 56 must still be there beside the
        // new ISO 800.
        compose.waitUntil(15_000) { location().obj("cameraSettings") == buildJsonObject { put("iso", JsonPrimitive(800)); put("aperture", JsonPrimitive(56)) } }
        page.text("Pošiljam · kamera ima 400")
    }

    @Test
    fun editsThePrintSettings() {
        page.open("Ljubljana BTC")
        page.section("printers")
        page.pick("Razporejanje tiska", "Izmenično po sejah")
        page.enter("Največ kopij", "120")
        // assertIsOff checks the starting state, so the tap is known to switch high quality on.
        page.click(page.beside("Visoka kakovost tiska").assertIsOff())
        compose.waitUntil(15_000) { location().bool("printHighQuality") == true }
        assertEquals("alternate", location().str("printRoutingMode"))
        assertEquals(120, location().int("maxPrints"))
        // Outside 1..999 nothing is sent.
        page.notice("Največje število kopij mora biti med 1 in 999.") { page.enter("Največ kopij", "0") }
        // Compared against the earlier value 120, so the store must be untouched by the rejected
        // entry.
        assertEquals(120, location().int("maxPrints"))
    }
}
