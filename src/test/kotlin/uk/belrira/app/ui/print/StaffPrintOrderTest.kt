/*
 * Runs the print-order wizard as Accounts.admin from start to finish. It picks one photo, checks
 * the count, fills the shipping address and places the order. It then comes back from the checkout
 * without a payment result. The rule orders put the backend outermost, then the account, then the
 * activity, so the activity starts after both are set up.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.obj
import uk.belrira.stubs.str

/** Dashboard: Več -> "Naroči tisk", the order wizard with a store of its own. */
@RunWith(AndroidJUnit4::class)
class StaffPrintOrderTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val admin = Accounts.admin
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun staffOrdersPrintsAndComesBackFromTheCheckoutWithoutPaying() {
        compose.waitForText("Več").performClick()
        compose.waitForText("Naroči tisk").performClick()
        compose.pickPhotos(photoUris(1))
        compose.waitForText("1 slik · 1 odtisov")
        compose.waitForText("Naprej").performClick()
        compose.waitForText("Maja Novak")
        compose.fill("Ulica" to "Dunajska cesta", "Hišna št." to "1", "Poštna št." to "1000", "Kraj" to "Ljubljana")
        compose.waitForText("Naprej").performClick()
        compose.orderButton().performClick()

        compose.waitForCheckout()
        // A null return link gives the cancelled outcome, as StripeCheckoutTest shows, so the
        // order is left unpaid.
        compose.returnFromCheckout(null)
        // The order just placed is taken as the last one in the store, and its numberLabel is what
        // the confirmation text must show.
        val order = TestBackend.store.printOrders.all().last()
        assertEquals(listOf("received", "admin@belrira.test", "Dunajska cesta"),
            listOf(order.str("status"), order.obj("customer")?.str("email"), order.obj("shipping")?.str("street")))
        compose.waitForText("Naročilo ${order.str("numberLabel")} je oddano")
        compose.waitForText("Plačilo ni bilo izvedeno. Naročilo lahko plačate pozneje v Mojih naročilih.")
        compose.button("Novo naročilo").performClick()
        compose.waitForText("Izberi slike iz galerije")
    }
}
