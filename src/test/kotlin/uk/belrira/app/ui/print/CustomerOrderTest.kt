/*
 * Drives a signed-in customer through the print order wizard on one photo, cancels the card
 * checkout, and then pays again from the done view. The assertions read the order straight from
 * TestBackend's store. They check that neither return from checkout marks the order paid, and that
 * only the re-fetched order decides what the screen shows. The rule orders make the backend start
 * first and the customer sign in next. The activity launches last, so the app opens already signed
 * in.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/** Customer shell, tab "Naroči": the order wizard for a signed-in customer, then paying again from the done view. */
@RunWith(AndroidJUnit4::class)
class CustomerOrderTest {
    /**
     * Lowest order is the outermost rule: the backend must exist before the account rule signs in
     * against it.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val customer = Accounts.customer
    /**
     * Launched after sign-in, so MainActivity starts in the customer shell rather than the public
     * site.
     */
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun customerOrdersCancelsTheCheckoutAndPaysAgainFromTheDoneView() {
        compose.pickPhotos(photoUris(1))
        // The summary counts photos and prints; one photo defaults to one copy.
        compose.waitForText("1 slik · 1 odtisov")
        compose.waitForText("Naprej").performClick()
        // Signed in: no account card, the name comes from the account.
        compose.waitForText("Naslov za dostavo")
        compose.waitForText("Eva Horvat")
        compose.fill("Ulica" to "Celovška cesta", "Hišna št." to "12", "Poštna št." to "1000", "Kraj" to "Ljubljana",
            "Opomba (neobvezno)" to "Hvala")
        compose.waitForText("Naprej").performClick()
        compose.waitForText("Opomba: Hvala")
        // orderButton skips the shell's selectable "Naroči" tab and matches only the wizard's
        // clickable button.
        compose.orderButton().performClick()

        compose.waitForCheckout()
        compose.returnFromCheckout("belrira://print/cancel")
        // last() takes the order just created; this relies on the store listing newest orders
        // last.
        val order = TestBackend.store.printOrders.all().last()
        // A cancelled checkout still leaves the order submitted as "received" and keeps the note
        // typed in the wizard.
        assertEquals(listOf("received", "Hvala"), listOf(order.str("status"), order.str("note")))
        compose.waitForText("Naročilo ${order.str("numberLabel")} je oddano")
        compose.waitForText("Plačilo ni bilo izvedeno. Naročilo lahko plačate pozneje v Mojih naročilih.")

        // 5,40 € is one print at 150 cents plus 390 cents shipping, matching the totals
        // PrintOrderStoreTest checks for small counts.
        compose.waitForText("Plačaj ${eur("5,40")}").performScrollTo().performClick()
        compose.waitForCheckout()
        // The checkout page's return link says paid, but only the re-fetched order counts: still unpaid.
        compose.returnFromCheckout("belrira://print/done?paid=1")
        compose.waitForText("Plačilo je v obdelavi; stanje se osveži v Mojih naročilih.")
        compose.waitForText("Plačaj ${eur("5,40")}")
        // The backend record confirms that the "paid=1" link set no paidAt.
        assertNull(TestBackend.store.printOrders.all().single { it.str("id") == order.str("id") }.str("paidAt"))
    }
}
