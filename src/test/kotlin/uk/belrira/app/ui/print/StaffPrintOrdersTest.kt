/*
 * Exercises the staff list of print orders: filtering it by status and moving an order through its
 * status buttons, including one change the server refuses. Each test creates an order with
 * submittedOrder(1) and opens the list with openList. At the end it reads the order back through
 * backendOrder, to check what the server stored rather than only what the screen shows.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/** Dashboard: Več -> "Naročila tiska", the staff list with status filters and an order's status buttons. */
@RunWith(AndroidJUnit4::class)
class StaffPrintOrdersTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val admin = Accounts.admin
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    private fun openList() {
        compose.waitForText("Več").performClick()
        compose.waitForText("Naročila tiska").performClick()
    }

    /**
     * single throws when no stored order, or more than one, has that id, so a lost order fails the
     * test here.
     */
    private fun backendOrder(order: PrintOrder) = TestBackend.store.printOrders.all().single { it.str("id") == order.id }

    @Test
    fun staffFiltersTheListAndShipsAnOrderWithATrackingNumber() {
        val order = submittedOrder(1)
        openList()
        // Filter labels are matched by substring, so a label only has to contain the status word.
        compose.waitForText("Prejeto", substring = true).performClick()
        compose.waitForText(order.numberLabel).performScrollTo()
        compose.waitForText("Dostavljeno", substring = true).performScrollTo().performClick()
        // A just-submitted order must drop out of the "Dostavljeno" filter; waitUntil polls for up
        // to 5 seconds until no node shows its number.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(order.numberLabel).fetchSemanticsNodes().isEmpty() }
        // "Vsa" brings the order back into the list so it can be opened.
        compose.waitForText("Vsa", substring = true).performScrollTo().performClick()
        compose.waitForText(order.numberLabel).performScrollTo().performClick()

        compose.waitForText("Maja Novak")
        // The tracking number typed before pressing "Poslano" is sent with the change, so the
        // detail shows "pošiljka RR987SI" and the store holds status shipped with that number.
        compose.field("Številka pošiljke").performScrollTo().performTextInput("RR987SI")
        compose.button("Poslano").performClick()
        compose.waitForText("pošiljka RR987SI")
        compose.button("Dostavljeno")
        assertEquals(listOf("shipped", "RR987SI"), backendOrder(order).let { listOf(it.str("status"), it.str("trackingNumber")) })
    }

    @Test
    fun aRefusedStatusChangeShowsTheServersMessage() {
        val order = submittedOrder(1)
        openList()
        compose.waitForText(order.numberLabel).performScrollTo().performClick()
        compose.waitForText("Maja Novak")
        // Someone else delivered it meanwhile.
        TestBackend.store.printOrders.update(order.id) { it.with("status" to "delivered") }
        // The screen still shows the old status, so pressing "V tisku" asks for delivered to
        // printing. The server's refusal is shown word for word, and the stored status stays
        // delivered.
        compose.button("V tisku").performClick()
        compose.waitForText("Prehod iz delivered v printing ni dovoljen.")
        assertEquals("delivered", backendOrder(order).str("status"))
    }
}
