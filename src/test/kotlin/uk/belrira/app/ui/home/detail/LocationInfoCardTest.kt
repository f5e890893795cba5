/*
 * Toggles the Vending App lock and the kiosk keep-alive switch on Ljubljana BTC and checks each on
 * screen and on the box record in the test backend's store. Each toggle first asserts the switch's
 * starting state, so a seed that already had it flipped fails at once instead of passing by
 * accident.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertIsOff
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

@RunWith(AndroidJUnit4::class)
class LocationInfoCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    /**
     * Finds the box through its location id, and both assertions below read this one record.
     */
    private fun box() = TestBackend.store.boxes.all().first { TestBackend.store.locationName(it.str("locationId")) == "Ljubljana BTC" }

    /** The lock acts on the location's box, the keep-alive switch on the booth computer's box (the site binding). */
    @Test
    fun locksTheVendingAppAndSwitchesKioskKeepAlive() {
        page.open("Ljubljana BTC")
        page.notice("Vending App je zaklenjen.") { page.click(page.beside("Zakleni Vending App").assertIsOff()) }
        page.beside("Zakleni Vending App").assertIsOn()
        assertEquals(true, box().bool("lockScreenOn"))

        page.notice("Kiosk vedno vključen je izklopljen.") { page.click(page.beside("Kiosk vedno vključen").assertIsOn()) }
        page.beside("Kiosk vedno vključen").assertIsOff()
        assertEquals(false, box().bool("kioskKeepAlive"))
    }
}
