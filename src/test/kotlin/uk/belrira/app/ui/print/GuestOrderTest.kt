/*
 * Covers the signed-out path, where the wizard collects account details and signs the guest up
 * while placing the order. The first test adds copies and signs up with a fresh address. It then
 * returns from checkout claiming payment and checks the new user, the submitted order with its
 * uploaded photos, and the checkout URL against the backend store. The second test checks the
 * details form's validation and shows that a taken e-mail stops the order from being created.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.bool
import uk.belrira.stubs.int
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** Signed out: the public site's "Naroči tisk fotografij" wizard, which signs the guest up as a customer. */
@RunWith(AndroidJUnit4::class)
class GuestOrderTest {
    @get:Rule(order = 0) val backend = TestBackend()
    /**
     * No account rule, so the app starts signed out on the public site.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun guestPicksPhotosSignsUpAndOrdersAndTheCheckoutLeavesItUnpaid() {
        // nanoTime keeps the address unique in the backend store, so sign-up is not refused as a
        // duplicate.
        val email = "gost-${System.nanoTime()}@belrira.test"
        compose.waitForText("Naroči tisk fotografij").performClick()
        compose.pickPhotos(photoUris(2))
        compose.waitForText("2 slik · 2 odtisov")
        // Raises the first photo to two copies: two photos, three prints.
        compose.waitForDescription("Več kopij").performScrollTo().performClick()
        compose.waitForText("2 slik · 3 odtisov")
        compose.waitForText("Naprej").performClick()

        compose.waitForText("Vaš račun")
        compose.fill("E-pošta" to email, "Geslo (vsaj 8 znakov)" to "geslo1234", "Ime in priimek" to "Gost Gostič",
            "Ulica" to "Slovenska cesta", "Hišna št." to "5", "Poštna št." to "1000", "Kraj" to "Ljubljana")
        compose.waitForText("Naprej").performClick()
        compose.waitForText("Tisk · 3 odtisov")
        compose.orderButton().performClick()

        // Signed up, the order is placed and the card checkout (a Custom Tab) opens; the stand-in never pays.
        val checkout = compose.waitForCheckout()
        // The link claims payment, but paidAt stays null at the end of this test.
        compose.returnFromCheckout("belrira://print/done?paid=1")
        // single() also proves that sign-up created exactly one user with this e-mail.
        val user = TestBackend.store.users.all().single { it.str("email") == email }
        assertEquals("customer", user.str("role"))
        val order = TestBackend.store.printOrders.all().single { it.str("customerUserId") == user.str("id") }
        assertEquals("received", order.str("status"))
        // Copies follow photo order: the first photo got the extra copy.
        assertEquals(listOf(2, 1), order.objs("items").map { it.int("copies") })
        // Every photo was uploaded before the order left draft.
        assertTrue(order.objs("items").all { it.bool("uploaded") == true })
        // The opened checkout URL ends with this order's session id, which ties the page to this
        // order.
        assertTrue(checkout.dataString!!.endsWith(order.str("checkoutSessionId")!!))
        assertNull(order.str("paidAt"))

        // Signed up, the app swaps the public site for the customer shell, which goes on showing this order.
        compose.waitForText("Naročilo ${order.str("numberLabel")} je oddano")
        compose.waitForText("Plačilo je v obdelavi", substring = true)
        // 8,40 € is three prints at 150 cents plus 390 cents shipping.
        compose.waitForText("Plačaj ${eur("8,40")}")
    }

    @Test
    fun guestDetailsNeedAnEmailAndAnEightCharacterPasswordAndATakenEmailKeepsTheGuestOnDetails() {
        // Counted up front so the end can prove no order was created.
        val ordersBefore = TestBackend.store.printOrders.all().size
        compose.waitForText("Naroči tisk fotografij").performClick()
        compose.pickPhotos(photoUris(1))
        compose.waitForText("1 slik · 1 odtisov")
        compose.waitForText("Naprej").performClick()
        compose.waitForText("Vaš račun")
        // "geslo12" has seven characters, one short of the stated minimum.
        compose.fill("E-pošta" to "kupec@belrira.test", "Geslo (vsaj 8 znakov)" to "geslo12", "Ime in priimek" to "Eva Horvat",
            "Ulica" to "Celovška cesta", "Hišna št." to "12", "Poštna št." to "1000", "Kraj" to "Ljubljana")
        // With a too-short password the step cannot be left.
        compose.waitForText("Naprej").assertIsNotEnabled()
        // Appending "3" brings the password to eight characters and enables "Naprej".
        compose.field("Geslo (vsaj 8 znakov)").performScrollTo().performTextInput("3")
        compose.waitForText("Naprej").assertIsEnabled().performClick()
        compose.orderButton().performClick()

        // The refusal comes at ordering time and sends the guest back to the details step.
        compose.waitForText("2 · NASLOV")
        compose.waitForText("Uporabnik s tem e-poštnim naslovom že obstaja.", substring = true)
        // The refused sign-up left no order behind, draft or otherwise.
        assertEquals(ordersBefore, TestBackend.store.printOrders.all().size)
    }
}
