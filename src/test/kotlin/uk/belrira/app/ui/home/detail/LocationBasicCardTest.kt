/*
 * Edits the Koper location's basic card through its detail page and checks each change in the
 * backend store. RestoresBackend, at rule order 2, puts the location records back after the test,
 * and the activity starts last. DetailSteps drives the page, and notice runs a step and waits for
 * its snackbar, so the snackbar no longer covers the controls used next.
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

/** The "Osnovno" card: each field saves itself with a PATCH of the location as soon as it changes. */
@RunWith(AndroidJUnit4::class)
class LocationBasicCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)
    private val store get() = TestBackend.store

    /**
     * Each of these helpers reads the store again on every call, so every assertion sees the
     * latest saved record.
     */
    private fun koper() = store.locations.all().first { it.str("name") == "Koper" }
    private fun userId(name: String) = store.users.all().first { it.str("name") == name }.str("id")
    private fun spareBox() = store.boxes.all().first { it.str("serialNumber") == "1004.9" }

    @Test
    fun linksABoxAndEditsTheBasicFields() {
        page.open("Koper")
        page.section("basic")
        // Linking sets the spare box's locationId to Koper's id, and choosing no box clears it.
        page.notice("Box povezan.") { page.pick("Box", "1004.9 · Belrira Box M2") }
        assertEquals(koper().str("id"), spareBox().str("locationId"))
        page.notice("Povezava z boxom odstranjena.") { page.pick("Box", "Brez boxa") }
        assertEquals(null, spareBox().str("locationId"))

        page.pick("Država", "Hrvaška")
        // A price that isn't a number is refused before it is sent.
        page.notice("Cena ni veljavno število.") { page.enter("Cena slike (€)", "abc") }
        // The refused input leaves the seeded price of "3" in place.
        assertEquals("3", koper().str("photoPrice"))
        page.enter("Cena slike (€)", "3.5")
        page.pick("Vodja lokacije", "Ana Kovač")
        page.pick("Skrbnik", "Bor Zupan")
        page.pick("Virtualni vodič", "↳ Poletje – morje")
        // The camera switch starts on, and the tap turns it off. The test waits until that change
        // reaches the store before checking the fields set earlier.
        page.click(page.beside("Nadzorna kamera (Reolink)").assertIsOn())
        compose.waitUntil(15_000) { koper().bool("hasSurveillanceCamera") == false }
        with(koper()) {
            assertEquals("HR", str("country"))
            // The entered 3.5 is stored with a decimal comma, as "3,5".
            assertEquals("3,5", str("photoPrice"))
            assertEquals(userId("Ana Kovač"), str("locationManagerUserId"))
            assertEquals(userId("Bor Zupan"), str("caretakerUserId"))
            assertEquals(store.mediaPacks.all().first { it.str("name") == "Poletje – morje" }.str("id"), str("mediaPackId"))
        }
    }
}
