/*
 * Checks what a signed-in customer sees in "Moja naročila" for orders placed directly through
 * PrintOrdersService. Some orders are changed in the backend store before the screen opens.
 * openOrder navigates from the tab to an order's detail, and backendOrder reads the same order
 * back from the store so UI actions can be checked at their source. One test covers tracking and
 * photo preview. The other pays again without payment landing, then cancels.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/** Customer shell, tab "Moja naročila": the list, an order's detail, photo preview, tracking, paying again and cancelling. */
@RunWith(AndroidJUnit4::class)
class MyOrdersTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val customer = Accounts.customer
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Must run after any backend change, because the list and detail load when opened; "Potek"
     * marks the detail as shown.
     */
    private fun openOrder(order: PrintOrder) {
        compose.waitForText("Moja naročila").performClick()
        compose.waitForText(order.numberLabel).performScrollTo().performClick()
        compose.waitForText("Potek")
    }

    /**
     * single() fails unless exactly one stored order has this id.
     */
    private fun backendOrder(order: PrintOrder) = TestBackend.store.printOrders.all().single { it.str("id") == order.id }

    @Test
    fun shippedOrderShowsItsTrackingNumberAndPreviewsAnUploadedPhoto() {
        // Two items, slika-1.jpg with two copies and slika-2.jpg with one.
        val order = submittedOrder(2, 1)
        // Ships the order in the backend directly; the app has no customer-side path to this
        // status.
        TestBackend.store.printOrders.update(order.id) {
            it.with("status" to "shipped", "shippedAt" to TestBackend.store.now().toString(), "trackingNumber" to "RR123456789SI")
        }
        openOrder(order)
        compose.waitForText("Poslano")
        compose.waitForText("pošiljka RR123456789SI").performScrollTo()
        compose.waitForText("2×")

        compose.waitForText("slika-1.jpg").performScrollTo().performClick()
        // The preview is found by its content description, which is the file name.
        compose.waitForDescription("slika-1.jpg")
        compose.waitForText("Zapri").performClick()
        // The dialog has closed once no "Zapri" node is left.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Zapri").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun receivedOrderIsPaidAgainWithoutBeingPaidAndThenCancelled() {
        val order = submittedOrder(1)
        openOrder(order)
        compose.waitForText("Plačaj ${eur("5,40")}").performScrollTo().performClick()
        compose.waitForCheckout()
        compose.returnFromCheckout("belrira://print/done?paid=1")
        // The detail view words the pending payment differently from the wizard's done view.
        compose.waitForText("Plačilo je v obdelavi; osveži čez trenutek.")
        assertEquals(null, backendOrder(order).str("paidAt"))

        // button() picks the clickable node, since the same words may also stand as plain text.
        compose.button("Storniraj naročilo").performClick()
        compose.waitForText("Stornirano")
        assertEquals("cancelled", backendOrder(order).str("status"))
        // A cancelled order no longer offers cancelling.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Storniraj naročilo").fetchSemanticsNodes().isEmpty() }
    }
}
