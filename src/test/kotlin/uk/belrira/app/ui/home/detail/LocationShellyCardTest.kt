/*
 * Drives the detail page of "Ljubljana BTC" through its plug section: it renames one plug's button
 * label, switches another plug's relay on, and then checks both changes in the backend store. The
 * rules are ordered so that the backend, the admin rule and the RestoresBackend rule wrap the
 * activity launch. The device helper finds plugs in the store by their label, restricted to the
 * box with serial 1002.8.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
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

/** The Shelly card: a plug's button label (PATCH shelly-devices/{id}) and its relay (POST .../set-relay). */
@RunWith(AndroidJUnit4::class)
class LocationShellyCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    /**
     * Takes the first plug whose label matches and whose box has serial 1002.8. first throws
     * NoSuchElementException when nothing matches, so a plug can no longer be found under a label
     * it has been renamed from.
     */
    private fun device(label: String) = TestBackend.store.shellyDevices.all().first {
        it.str("buttonLabel") == label && TestBackend.store.boxes[it.str("boxId")]?.str("serialNumber") == "1002.8"
    }

    @Test
    fun labelsAPlugAndSwitchesItsRelay() {
        page.open("Ljubljana BTC")
        page.section("shelly")
        // The id is read before the rename, because afterwards the lookup by "Tv" would find
        // nothing.
        val tv = device("Tv").str("id")
        page.notice("Ime gumba posodobljeno.") {
            page.click(page.below("Shelly naprave", hasText("Tv") and hasClickAction()))
            page.tap("Camera")
        }
        assertEquals("Camera", TestBackend.store.shellyDevices[tv]?.str("buttonLabel"))

        // assertIsOff proves the relay starts off, so the later relayOn of true shows that the
        // click switched it.
        page.notice("Rele prižgan.") { page.click(page.beside("Light outside").assertIsOff()) }
        assertEquals(true, device("Light outside").bool("relayOn"))
    }
}
